/*
 * Each test drives one small helper through the Robolectric shadows and needs no state from
 * another test. The shadows are set up before the helper is called, because the helpers query the
 * system at the moment they are called.
 */
package com.lenovo.lasf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lasf.sus.UpgradeUtil;
import com.lenovo.lasf.sus.model.LasfAppInfo;
import com.lenovo.lasf.tts.PlayOption;
import com.lenovo.lasf.util.BlueUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** The helpers that the app offers its callers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void bluetoothIsAvailableOnlyWithAConnectedHeadset() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // An enabled adapter alone is not enough, because no headset profile is connected yet.
        assertFalse(BlueUtil.isBluetoothAvailable());

        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET,
                BluetoothProfile.STATE_CONNECTED);
        assertTrue(BlueUtil.isBluetoothAvailable());

        // Disabling the adapter makes the answer false again, even though the headset profile is
        // still marked connected.
        shadowOf(adapter).setEnabled(false);
        assertFalse(BlueUtil.isBluetoothAvailable());
    }

    @Test
    public void appInfoHoldsPackageVersionAndSusMetaData() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("SUS_APPKEY", "key");
        metaData.putString("SUS_CHANNEL", "channel");
        // The meta-data goes onto the app package's info before getLasfAppInfo reads it. Version 1
        // and "1.0" are not set here, so they come from the package as Robolectric installs it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.lenovo.lasf.tts")
                .applicationInfo.metaData = metaData;

        LasfAppInfo info = UpgradeUtil.getLasfAppInfo(context);

        assertEquals("com.lenovo.lasf.tts", info.getPackName());
        assertEquals(1, info.getVersionCode());
        assertEquals("1.0", info.getVersionName());
        assertEquals("key", info.getAppKey());
        assertEquals("channel", info.getChannelKey());
    }

    @Test
    public void playOptionGivesBothDataPathsAndReInitsOnlyForAnotherLanguage() {
        PlayOption option = new PlayOption();
        assertArrayEquals(new String[] { "hwtts/lib/mandarin/xiaoxu4.dat",
                "hwtts/lib/english/xiaoxu_Eng.dat" }, option.getLibPath());
        // A PlayOption from the two-int constructor, here 25 and 7, is compared with the default
        // one and needs no re-initialising.
        assertFalse(option.needReInitial(new PlayOption(25, 7)));
    }

    @Test
    public void observableNotifiesEveryTime() {
        final List<Object> seen = new ArrayList<Object>();
        LasfObservable observable = new LasfObservable();
        observable.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                seen.add(data);
            }
        });

        // java.util.Observable notifies only after setChanged and then clears that flag. The same
        // data sent twice reaching the observer twice shows that LasfObservable needs no
        // setChanged call.
        observable.notifyObservers("a");
        observable.notifyObservers("a");

        assertEquals(2, seen.size());
    }
}
