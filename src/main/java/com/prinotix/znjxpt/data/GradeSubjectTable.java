/*
 * Holds three subject-name arrays that line up by index; getEng returns its argument as given and
 * does not read them.
 */
package com.prinotix.znjxpt.data;

public class GradeSubjectTable {

	private static final String SUBJECT_CHN[] = {"初中数学", "初中化学", "初中物理", "小学数学"};
	private static final String SUBJECT_ENG[] = {"CZSHUXUE", "CZHUAXUE", "CZWULI", "XXSHUXUE"};
	private static final String SUBJECT_[] = {"初中数学", "初中化学", "初中物理", "小学数学"};
	
	public static String getEng(String chn) {
		return chn;
		
	}

}
