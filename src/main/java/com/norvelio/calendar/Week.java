package com.norvelio.calendar;

//요일 머리칸 하나 (이름, 글자색 "#RRGGBB")
public class Week {
	private String name;
	private String color;

	public Week(String name, String color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}
}
