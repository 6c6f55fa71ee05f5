/*
 * Checks small pieces that need no server: FcmReceiverService logging under the firebase tag,
 * Json2JavaTool mapping JSON into the app's entities and into a sample class, and the equality,
 * hashing and text of values built through the datatransport library's entry points. The
 * Json2JavaTool tests pin its conversion rules: numeric strings into numbers and numbers into
 * strings, absent String fields as empty strings, keys renamed by JsonKey, array element types
 * from JsonArrayElement, and the fields it leaves untouched.
 */
package com.zaldaria.enjoybetlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Log;

import com.google.android.datatransport.cct.a.zzl;
import com.google.android.datatransport.cct.a.zzn;
import com.google.android.datatransport.cct.a.zzx;
import com.google.android.datatransport.cct.a.zzy;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldaria.enjoybetlite.data.entity.UpdateMessage;
import com.zaldaria.enjoybetlite.data.entity.UpdateMessageGame;
import com.zaldaria.enjoybetlite.data.entity.base.ResponseMsg;
import com.zaldaria.enjoybetlite.tools.Json2JavaTool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushJsonValuesTest {
    @Test
    public void pushServiceLogsMessagesAndNewTokens() {
        FcmReceiverService service = Robolectric.buildService(FcmReceiverService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m-1");
        service.onMessageReceived(new RemoteMessage(bundle));
        service.onNewToken("token-1");
        List<String> logged = new ArrayList<>();
        // Only entries under the firebase tag are read, so logs from other code cannot shift the
        // indexes; the two messages are expected in call order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("firebase")) {
            assertEquals(Log.DEBUG, item.type);
            logged.add(item.msg);
        }
        // Only the prefix is pinned, as the rest is the message's own text.
        assertTrue(logged.get(0).startsWith("remoteMessage : "));
        assertEquals("token : token-1", logged.get(1));
    }

    @Test
    public void updateAnswerAndResponseEnvelopeAreMapped() throws Exception {
        UpdateMessage message = Json2JavaTool.parseObject(UpdateMessage.class, new JSONObject(
                "{\"version_code\":\"12\",\"version_num\":\"1.2.0\",\"url\":\"http://host/a.apk\",\"is_mandatory\":1,"
                        + "\"games\":[{\"game_id\":7,\"path\":\"/g\"}]}"));
        // version_code arrives as the string "12" and lands as 12, while game_id arrives as the
        // number 7 and lands as "7", so the tool converts to each field's type.
        assertEquals(12, message.version_code);
        assertEquals("1.2.0", message.version_num);
        assertEquals(1, message.is_mandatory);
        // description is absent from the JSON and reads as the empty string rather than null, and
        // so does game.size.
        assertEquals("", message.description);
        UpdateMessageGame game = message.games.get(0);
        assertEquals("7", game.game_id);
        assertEquals("", game.size);

        ResponseMsg response = Json2JavaTool.parseObject(ResponseMsg.class, new JSONObject(
                "{\"pver\":\"1\",\"resp\":{\"name\":\"get_client_id\",\"data\":{\"cid\":\"c1\"}}}"));
        assertEquals("c1", new JSONObject(response.resp.data).getString("cid"));
        // Absent error objects stay null, unlike absent String fields, which become empty strings.
        assertNull(response.error);
        assertNull(response.resp.error);
    }

    /**
     * Each field covers one mapping rule checked in keysArraysAndTheirErrorPaths; after starts at
     * -1 so that an untouched field can be seen.
     */
    public static class Sample {
        @Json2JavaTool.JsonKey(key = "full_name")
        public String name;
        @Json2JavaTool.JsonArrayElement(clazz = String.class)
        public String[] tags;
        @Json2JavaTool.JsonArrayElement(clazz = Double.class)
        public Double[] odds;
        public List<String> untyped;
        public UpdateMessageGame game;
        public int after = -1;
    }

    @Test
    public void keysArraysAndTheirErrorPaths() throws Exception {
        Sample sample = Json2JavaTool.parseObject(Sample.class, new JSONObject(
                "{\"full_name\":\"n\",\"tags\":[\"a\",\"b\"],\"odds\":[1,2.5],\"untyped\":[\"x\"],\"game\":\"not-an-object\",\"after\":5}"));
        assertEquals("n", sample.name);
        assertArrayEquals(new String[]{"a", "b"}, sample.tags);
        // JSON 1 is parsed as an integer, not a Double, and becomes null, while 2.5 is kept;
        // elements of another type are not converted.
        assertArrayEquals(new Double[]{null, 2.5}, sample.odds);
        // untyped has no JsonArrayElement and is left unfilled; game holds a string where an
        // object is expected and stays null.
        assertNull(sample.untyped);
        assertNull(sample.game);
        // after keeps its initial -1 despite the 5 in the JSON, in the same parse where game fails
        // to map.
        assertEquals(-1, sample.after);
    }

    @Test
    public void datatransportValuesComeFromTheLibrarysOwnEntryPoints() throws Exception {
        // zzx.zza reads the JSON from a Reader and returns a zzl that equals one built directly
        // with 5; the hash 1000006 is 1000003 XOR 5.
        zzx response = zzx.zza(new StringReader("{\"nextRequestWaitMillis\":5}"));
        assertTrue(response instanceof zzl);
        assertEquals(new zzl(5), response);
        assertEquals(1000006, response.hashCode());
        assertEquals("LogResponse{nextRequestWaitMillis=5}", response.toString());

        // The builder chain sets two values before the final zza builds the zzn. Leaving out the
        // second value gives an unequal object, and with nothing set the hash is 1000003 squared,
        // which is the same formula with 0 for each value.
        zzy info = zzy.zza().zza(zzy.zzc.zza).zza(zzy.zzb.zzb).zza();
        assertTrue(info instanceof zzn);
        assertEquals(zzy.zza().zza(zzy.zzc.zza).zza(zzy.zzb.zzb).zza(), info);
        assertNotEquals(zzy.zza().zza(zzy.zzc.zza).zza(), info);
        assertEquals(((zzy.zzc.zza.hashCode() ^ 1000003) * 1000003) ^ zzy.zzb.zzb.hashCode(), info.hashCode());
        assertEquals(1000003 * 1000003, zzy.zza().zza().hashCode());
        assertEquals("NetworkConnectionInfo{networkType=" + zzy.zzc.zza + ", mobileSubtype=" + zzy.zzb.zzb + "}", info.toString());
    }
}
