package com.evvolio.sxzb.util;

import static org.junit.Assert.assertEquals;

import com.evvolio.sxzb.message.NoticeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private static NoticeInfo notice(String uid, String title) {
		NoticeInfo info = new NoticeInfo();
		info.setUid(uid);
		info.setTitle(title);
		info.setDiscription(title + " text");
		info.setTime("2026-12-17 10:00");
		info.setRead("0");
		return info;
	}

	@Test
	public void noticesComeBackPerUserNewestFirst() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.add(notice("1", "first"));
		db.add(notice("2", "other"));
		db.add(notice("1", "second"));
		List<NoticeInfo> list = db.getdata("1", null);
		assertEquals(2, list.size());
		assertEquals("second", list.get(0).getTitle());
		assertEquals("second text", list.get(0).getDiscription());
		assertEquals("first", list.get(1).getTitle());
		db.closeDB();
	}
}
