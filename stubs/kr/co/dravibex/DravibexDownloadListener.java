/*
 * Stand-in for the Dravibex ad engine's download listener (the ad service is not rebuilt here).
 * Only the type is used; the stand-in downloads nothing, so it is never called.
 */
package kr.co.dravibex;

public interface DravibexDownloadListener {
}
