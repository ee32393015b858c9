/*
 * Decrypts and parses the five bundled level resources on a background thread started by
 * GameMain.onCreate. For each resource it reads the raw bytes, DES-decrypts them with the
 * activity's key field, and feeds the plaintext XML to a SAX parser whose handler is a fresh
 * ShapeParser stored in GameMain.levels at the same index. Setting dataLoaded at the end is the
 * signal GameView waits for before opening the level screen.
 */
package com.garvora.qqb;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import com.garvora.qqb.main.ShapeParser;

import org.xml.sax.SAXException;

final class DataLoader implements Runnable {
	final GameMain activity;

	DataLoader(GameMain activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		int[] rids = { R.raw.data_1, R.raw.data_2, R.raw.data_3, R.raw.data_4,
				R.raw.data_5 };

		// The array is sized before any parsing, so an entry whose read, decryption or parse
		// throws stays null while later entries still load.
		GameMain.levels = new ShapeParser[rids.length];

		for (int i = 0; i < rids.length; i++) {
			InputStream rawInputStream = this.activity.getResources()
					.openRawResource(rids[i]);
			try {
				byte[] encrypteddata = GameMain.readStream(rawInputStream);
				// DES-decrypt the level data with the activity's key
				SecureRandom random = new SecureRandom();
				// DESKeySpec uses only the first 8 bytes of the key and throws if fewer than 8 are
				// given; that exception is caught below and leaves this level null.
				DESKeySpec dks = new DESKeySpec(this.activity.key);
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance("DES");
				SecretKey securekey = keyFactory.generateSecret(dks);
				Cipher cipher = Cipher.getInstance(keyFactory
						.getAlgorithm());
				cipher.init(Cipher.DECRYPT_MODE, securekey, random);
				byte[] data = cipher.doFinal(encrypteddata);
				rawInputStream.close();
				InputStream datastream = new ByteArrayInputStream(data);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				GameMain.levels[i] = new ShapeParser();
				spf.newSAXParser().parse(datastream, GameMain.levels[i]);
				datastream.close();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Set even when some levels failed, because every exception is caught inside the loop for
		// its own level.
		this.activity.dataLoaded = true;
	}
}
