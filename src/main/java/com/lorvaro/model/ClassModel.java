/*
 * Holds a class's id, name, school and teacher as strings, plus its students and a ticked flag for
 * selectable lists.
 */
package com.lorvaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of a school with its students.
 */
public class ClassModel {
	String id;
	String mathTeacher;
	String name;
	String schoolid;
	String schoolName;
	/**
	 * Created empty together with the object, and getStudents returns this same list, so callers
	 * fill it by adding to what they get back.
	 */
	List<Pepole> students = new ArrayList<Pepole>();
	boolean check = false;// ticked in the list

	public void setId(String id) {
		this.id = id;
	}

	public void setMathTeacher(String mathTeacher) {
		this.mathTeacher = mathTeacher;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public List<Pepole> getStudents() {
		return students;
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * New classes start unticked until this is called.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}
}
