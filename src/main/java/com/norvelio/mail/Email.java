/*
 * Declares an empty public class with no fields or methods.
 */
package com.norvelio.mail;

public class Email {
}
