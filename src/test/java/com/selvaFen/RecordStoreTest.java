/*
 * Writes device records and picture records to XML files with SaveRecord and reads them back with
 * ReadRecord, checking that every field returns as written. It also checks that a missing or
 * cut-off file gives an empty list instead of an error.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.ReadRecord;
import com.selvaFen.Device.Record;
import com.selvaFen.Device.SaveRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	@Test
	public void savedDeviceListsReadBackTheSame() throws Exception {
		// Each test uses its own temporary directory, so the tests never share files.
		File dir = Files.createTempDirectory("records").toFile();
		Record full = new Record();
		full.setSn("门口");
		full.setAd("192.0.2.7");
		full.setPt("34567");
		full.SetUn("admin");
		// The markup characters check that values are escaped when written and restored when read.
		full.setPw("p<&>w");
		full.setSerialNumber("SN01");
		full.setPlatformPassword("pp");
		full.setMC("4");
		full.setCurrentC("2");
		full.setIsselectpush(true);
		full.setChannels(new ArrayList<String>(Arrays.asList("a", "b")));
		// A Record with nothing set is saved as well. It reads back with empty names, port "0", MC
		// "16" and current channel "0".
		Record empty = new Record();
		ArrayList<Record> list = new ArrayList<Record>(Arrays.asList(full, empty));
		String path = new File(dir, "History.xml").getPath();
		SaveRecord.saveRecordXml(path, list);

		ArrayList<Record> back = ReadRecord.readHistoryRecord(path);
		assertEquals(2, back.size());
		Record r = back.get(0);
		assertEquals(Arrays.asList("门口", "192.0.2.7", "34567", "admin", "p<&>w", "SN01", "pp", "4", "2"),
				Arrays.asList(r.getSn(), r.getAd(), r.getPt(), r.getUn(), r.getPw(), r.getSerialNumber(),
						r.getPlatformPassword(), r.getMC(), r.getCurrentC()));
		assertTrue(r.isselectpush);
		assertEquals(Arrays.asList("a", "b"), r.getChannels());
		Record e = back.get(1);
		assertEquals(Arrays.asList("", "", "0", "16", "0"),
				Arrays.asList(e.getSn(), e.getSerialNumber(), e.getPt(), e.getMC(), e.getCurrentC()));

		ArrayList<PictureRecord> pictures = new ArrayList<PictureRecord>();
		// The non-ASCII device name checks the encoding on the picture path too.
		pictures.add(new PictureRecord(0, "user", "10086", "secret", "仓库"));
		String ppath = new File(dir, "PictureHistory.xml").getPath();
		SaveRecord.savePictureRecordXml(ppath, pictures);
		PictureRecord p = ReadRecord.readHistoryPictureRecord(ppath).get(0);
		assertEquals(Arrays.asList("user", "10086", "secret", "仓库"),
				Arrays.asList(p.getUserName(), p.getUserNumber(), p.getUserPassword(), p.getDeviceName()));
	}

	@Test
	public void missingOrBrokenFileGivesAnEmptyList() throws Exception {
		File dir = Files.createTempDirectory("records").toFile();
		assertEquals(0, ReadRecord.readHistoryRecord(new File(dir, "none.xml").getPath()).size());
		File broken = new File(dir, "broken.xml");
		// The XML stops inside an element, so parsing fails part way through. Both readers must
		// still return an empty list, not part of one.
		Files.write(broken.toPath(), "<Records><Record><ShowName>x".getBytes("UTF-8"));
		assertEquals(0, ReadRecord.readHistoryPictureRecord(broken.getPath()).size());
		assertEquals(0, ReadRecord.readHistoryRecord(broken.getPath()).size());
	}
}
