package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lorvaro.config.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@Test
	public void splashLoadsSystemConfigAndKnowledge() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals("http://api.portal.example:9095/jcb/", SystemConfig.WEB_SERVER_URL);
		assertEquals("http://ocr.portal.example:9096/OCR-Search/", SystemConfig.ocrServer);
		assertEquals("false", SystemConfig.DECIVE_ONLY_ONE);
		assertEquals("本软件只能在指定的设备上使用", SystemConfig.ERROR_MODEL_MSG);
		assertEquals(2, SystemConfig.knowledgeMap.get("一元一次方程"));
		assertEquals(4, SystemConfig.knowledgeMap.size());
	}
}
