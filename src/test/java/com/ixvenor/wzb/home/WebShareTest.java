/*
 * Opens ShareGo from the Me tab and checks each share action in turn: the invite code and poster,
 * the copied register link carrying the invite code, the saved picture and the two WeChat sends.
 * Results are read from the clipboard, the latest toast, Phone.pictures and the WeChat requests
 * recorded on the Phone.
 */
package com.ixvenor.wzb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import com.ixvenor.wzb.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** J27: ShareGo, opened from the Me tab's menu: invite code, poster, copy link, save picture, WeChat share. */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest {
    @Test
    public void shareShowsTheCodeCopiesSavesAndSendsToWeChat() throws Exception {
        Phone phone = WebPagesTest.loggedIn();
        List<BaseReq> sent = phone.weChatSent;
        phone.step("tab 4");
        String screen = phone.step("tap 邀请好友");
        assertTrue(screen, screen.contains("my_ycode: 推广码:WZB001"));
        ImageView poster = phone.top().findViewById(R.id.imageView1);
        for (int i = 0; i < 100 && poster.getDrawable() == null; i++) phone.step("wait 50"); // Glide's own threads
        assertNotNull(poster.getDrawable());

        // The register link that both copying and WeChat sharing must carry, with the user's
        // invite code in ycode.
        String link = Phone.backend.url("files/webapp/#/pages/web/register/register?ycode=WZB001");
        phone.step("tap btn_share_11");
        ClipboardManager clipboard = (ClipboardManager) phone.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.step("tap btn_share_12");
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // Phone.pictures records saved files; the newest must be non-empty and sit in a Pictures
        // folder.
        File saved = Phone.pictures.files.get(Phone.pictures.files.size() - 1);
        assertTrue(saved.getPath(), saved.length() > 0 && saved.getParent().endsWith("Pictures"));

        // btn_share_21 sends to a chat and btn_share_22 to the timeline, so sent holds them in
        // that order.
        phone.step("tap btn_share_21");
        phone.step("tap btn_share_22");
        SendMessageToWX.Req chat = (SendMessageToWX.Req) sent.get(0), moments = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(link, ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        // The shared webpage must carry a non-empty thumbnail.
        assertTrue(chat.message.thumbData.length > 0);
    }
}
