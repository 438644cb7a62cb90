/*
 * Takes an article's pictures into the gallery and a video article into the video player. Each
 * test checks the intent extras the new screen receives and what it shows. ArticleT12Test's open
 * and home helpers reach the article, and the Driver's top gives the activity just launched.
 */
package com.evbedor.category.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.video.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evbedor.category.activity.ArticleT12Test.home;
import static com.evbedor.category.activity.ArticleT12Test.open;
import static org.junit.Assert.assertEquals;

/** An article's pictures open in the gallery; a video article opens in the video player. */
@RunWith(RobolectricTestRunner.class)
public class PicturesAndVideoTest {
    @Test
    public void aTappedPictureOpensTheGalleryAtIt() throws Exception {
        Driver d = open("Science Today: Bees and Flowers");
        // The list is taken as the picture view's grandparent, which is expected to be the row's
        // parent ListView.
        ListView list = (ListView) d.find("@iv_img").getParent().getParent();
        // Scrolling down and back to the top before the tap brings the first picture into view
        // again, so the click matches the index 0 asserted below.
        list.setSelection(3);
        d.settle();
        list.setSelection(0);
        d.waitMs(400);
        d.click("@iv_img");
        PicBrowseGalleryActivity gallery = d.top();
        assertEquals(0, gallery.getIntent().getIntExtra("index", -1));
        assertEquals("http://img.cdn.example/pic/12402_1.png", gallery.getIntent().getStringArrayListExtra("pic_urls").get(0));
        assertEquals("http://img.cdn.example/pic/12402_2.png", gallery.getIntent().getStringArrayListExtra("pic_urls").get(1));
        // The counter shows the zero-based index plus one over the number of URLs passed: index 0
        // of 2 gives "1/2".
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.pic_index)).getText().toString());
    }

    @Test
    public void aVideoArticleFromHomeReachesTheVideoPlayerWithItself() throws Exception {
        Driver d = home();
        d.click("商务英语");
        d.waitMs(1000);
        d.click("Video: Meeting a Business Partner");
        VideoPlayerActivity player = d.top();
        // The player receives the article itself as the "channel" parcelable and its video URL as
        // the ACTION_VIEW data.
        assertEquals("12604", ((ProgramDetail) player.getIntent().getParcelableExtra("channel")).mId);
        assertEquals(Intent.ACTION_VIEW, player.getIntent().getAction());
        assertEquals("http://audio.cdn.example/video/12604.mp4", player.getIntent().getData().toString());
        assertEquals("Video: Meeting a Business Partner", ((TextView) d.find("@play_title")).getText().toString());

        // another video chosen: it plays, under the one title bar
        d.click("@button1");
        d.type("@video_url", "http://audio.cdn.example/video/12601.mp4");
        d.click("@video_url_play");
        // The most recently created player is the one expected to hold the typed URL.
        assertEquals("http://audio.cdn.example/video/12601.mp4", Driver.source(d.players.get(d.players.size() - 1)));
        // Splitting the Driver's text dump on the title marker and subtracting one counts its
        // occurrences, so a result of 1 means no second title bar was added.
        assertEquals(1, d.texts().split("@play_title ").length - 1);
    }
}
