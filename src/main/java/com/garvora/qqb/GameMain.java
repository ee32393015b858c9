/*
 * Sets up the game's single activity: it initialises the shared bitmap, display and sound helpers,
 * builds a frame holding the animated GameView with an ad view on top, and derives the level key
 * from the app's signing certificate. The key field and the MD5 of the signature are read later by
 * DataLoader and GameView. The loader thread is started last in onCreate, after key has its final
 * value, so its reads see that value. dataLoaded is volatile because the loader thread writes it
 * while the UI thread polls it.
 */
package com.garvora.qqb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvora.qqb.main.BitmapCache;
import com.garvora.qqb.main.DisplayHelper;
import com.garvora.qqb.main.ShapeParser;
import com.media.sound.SoundManager;
import com.bravator.sdk.widget.ADView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class GameMain extends Activity {
    /**
     * Filled by DataLoader, one entry per level resource in resource order; an entry is null when
     * that level failed to load.
     */
    public static ShapeParser[] levels;
    public static Activity mainActivity;
    /**
     * Key bytes handed to DESKeySpec by DataLoader; only the first 8 are used there.
     */
    byte[] key;
    volatile boolean dataLoaded;
    /**
     * Uppercase hex MD5 of the first signing certificate, or null when the package lookup or the
     * hashing fails; GameView compares it before opening levels.
     */
    String signatureHash;

    /**
     * Returns 32 uppercase hex characters, two per digest byte with the high nibble first; on any
     * failure it logs and returns null.
     */
    private static String md5Hex(byte[] info) {
        char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(info);
            byte[] md5Array = messageDigest.digest();
            StringBuilder md5StrBuff = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                int v = md5Array[i];
                // Bytes are signed, so the int is sign-extended; shifting then masking with 0xF
                // keeps only the byte's upper nibble, e.g. byte 0xA7 (-89) gives 'A' and then '7'.
                md5StrBuff.append(hexChar[v >>> 4 & 0xF]);
                md5StrBuff.append(hexChar[v & 0xF]);
            }
            return md5StrBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finishes the activity and then kills the whole process, which also ends the loader and
     * animation threads.
     */
    final void exitGame() {
        finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * Copies the stream to its end in 8 KB chunks and returns every byte read; the input stream
     * itself is not closed here.
     */
    static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        byte[] data = new byte[8192];
        for (;;) {
            int count = inputStream.read(data);
            if (count == -1) {
                break;
            }
            outputstream.write(data, 0, count);
        }
        outputstream.flush();
        outputstream.close();
        return outputstream.toByteArray();
    }

    /**
     * Order matters: BitmapCache and DisplayHelper must be ready before GameView's constructor
     * reads bitmaps and screen size, and SoundManager.init must run before any playSound.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BitmapCache.setContext(this);
        DisplayHelper.getInstance().init(this);

        int[] soundid = { R.raw.m_win, R.raw.m_down, R.raw.m_choserank };
        SoundManager.getInstance().init(this, soundid);
        mainActivity = this;
        SharedPreferences sp = DisplayHelper.getInstance().getPreferences(
                "config");
        // Music defaults to on when the preference was never saved.
        SoundManager.getInstance().setMusicEnabled(
                sp.getBoolean("isMusic", true));

        FrameLayout root = new FrameLayout(this);

        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 60);

        ADView adView = new ADView(this);
        adView.Init(getResources().openRawResource(R.raw.wqappsetting));
        // GameView is sized to DisplayHelper's reported screen size; the ad view is added
        // afterwards so it is drawn over it, 60 pixels tall and full width.
        root.addView(new GameView(this, this), new ViewGroup.LayoutParams(
                DisplayHelper.getInstance().getWidth(),
                DisplayHelper.getInstance().getHeight()));
        root.addView(adView, adParams);

        setContentView(root);

        PackageManager pm = getPackageManager();
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which is what fills
            // packageInfo.signatures.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 64);
            byte[] signature;
            try {
                signature = packageInfo.signatures[0].toByteArray();
                signatureHash = md5Hex(signature);
                // The signature bytes are parsed as an X.509 certificate so its public key can
                // decrypt the bundled key resource.
                InputStream is = new ByteArrayInputStream(signature);
                CertificateFactory certFac = CertificateFactory
                        .getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFac
                        .generateCertificate(is);
                PublicKey publicKey = cert.getPublicKey();
                X509EncodedKeySpec encodedKS = new X509EncodedKeySpec(
                        publicKey.getEncoded());
                KeyFactory keyFactory = KeyFactory.getInstance(publicKey
                        .getAlgorithm());
                // Rebuilding the public key through a KeyFactory of its own algorithm yields the
                // key object passed to the Cipher.
                PublicKey key = keyFactory.generatePublic(encodedKS);
                Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
                // Mode 2 is Cipher.DECRYPT_MODE, so the key resource is decrypted with the
                // certificate's public key.
                cipher.init(2, key);
                InputStream keystream = getResources().openRawResource(
                        R.raw.key);

                this.key = cipher.doFinal(readStream(keystream));
                int indexZero;
                // Strip the padding header up to the first zero byte
                if (this.key[0] == 1) {
                    // Runs only when the first byte is 1: every byte up to and including the first
                    // zero is dropped, e.g. 01 FF FF 00 41 42 becomes 41 42; with no zero byte the
                    // key is left as it is.
                    for (int i = 0; i < this.key.length; i++) {
                        if (this.key[i] == 0) {
                            indexZero = i;
                            byte[] tempkey = new byte[this.key.length
                                    - indexZero - 1];
                            for (int j = 0; j < tempkey.length; j++) {
                                tempkey[j] = this.key[i + 1 + j];
                            }

                            this.key = tempkey;
                            break;
                        }
                    }
                }
                // The fixed key below replaces the one decrypted above
                String tail = "k_x_y_f_y_h";
                // The string ends up as its 11 characters plus 106 underscores, 117 in all,
                // encoded with the platform default charset; if any earlier step in this try
                // throws, these lines are skipped and key keeps its earlier value.
                for (int i = 0; i < 106; i++) {
                    tail = tail + "_";
                }
                this.key = tail.getBytes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Cleared before the loader thread starts so GameView waits for this run's data.
        this.dataLoaded = false;
        // Thread.start makes the final key value visible to DataLoader's run.
        new Thread(new DataLoader(this)).start();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the value onOptionsItemSelected matches to exit.
        menu.add(0, 2, 0, R.string.item_exit);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Exits, then still falls out to the superclass handler, as this is the only case.
        case 2:
            exitGame();
        }
        return super.onOptionsItemSelected(item);
    }
}
