/*
 * Helpers that create server-side state for the student screens to show, posting to the servers
 * directly rather than through a screen. send assigns a paper under a fresh homework tag, and ask
 * uploads a small generated photo as a question.
 */
package com.prinotix.znjxpt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.lorvaro.Util.MD5;
import com.lorvaro.config.SystemConfig;

/** What the student work tests share: a paper sent as the teacher's screen sends it, and a question sent by photo. */
public class WorkTestSupport {

	/** teacher02 sends a paper to the students (a,b,) as Paper_SendHomeWork_Activity does; returns the sending's tag. */
	public static String send(String paperTag, String openAnswer, String students) throws Exception {
		// A random tag keeps each sending distinct, so repeated runs never clash.
		String tag = UUID.randomUUID().toString();
		AppTestSupport.post(SystemConfig.PAPER_SERVER_URL + "sendHomeWork", "teacherId", "teacher02", "homeworkTag", tag, "paperTag", paperTag,
				"students", students, "homeworkMsg", "", "openAnswer", openAnswer);
		return tag;
	}

	/** A question sent by photo from another device, as SendToAnswerActivity sends it; subject a code (201). */
	public static void ask(String userName, String password, String subject) throws Exception {
		// A blank 16x16 image is enough for the photo; its JPEG bytes are Base64-encoded into the
		// images XML sent in fdwFile.
		BufferedImage photo = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(photo, "jpg", jpeg);
		// The password goes out as the MD5 string from getMD5ofStr, not as typed.
		AppTestSupport.post(SystemConfig.WEB_SERVER_URL + "newSendQuestImage", "userName", userName, "passWord", new MD5().getMD5ofStr(password),
				"subject", subject, "clientDeviceType", "2", "productType", "2", "grade", "9",
				"fdwFile", "<images>\n<image>\n" + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\n</image>\n</images>");
	}
}
