/*
 * Shows one business's public portfolio, given a positive `business_id` extra, and finishes at
 * once without one. Each call to load posts the business id, a paging cursor and the current tab
 * mode to the portfolio endpoint. On the first page it rebuilds the header, trust badges and tab
 * row; every page then appends item titles, HTTPS images and video buttons. The `busy` flag allows
 * only one request at a time, and every tap handler checks it. Failures add a retry button that
 * repeats the same cursor.
 */
package com.example.asankabinet.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.asankabinet.ui.SafeScreen;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MakerPortfolioActivity extends AppCompatActivity {
    private long business;
    private boolean busy;
    private String mode = "feed";
    private RequestQueue queue;
    private ImageLoader images;
    private LinearLayout root;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        business = getIntent().getLongExtra("business_id", 0);
        if (business <= 0) { finish(); return; }
        ScrollView scroll = new ScrollView(this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
        int p = dp(12); root.setPadding(p,p,p,p); scroll.addView(root); setContentView(scroll); SafeScreen.apply(this, scroll);
        queue = Volley.newRequestQueue(getApplicationContext());
        // The cache limit is 4 MiB counted in bitmap bytes, not in entries, because sizeOf returns
        // each bitmap's byte count.
        LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4*1024*1024){@Override protected int sizeOf(String k, Bitmap v){return v.getByteCount();}};
        images = new ImageLoader(queue, new ImageLoader.ImageCache(){public Bitmap getBitmap(String u){return cache.get(u);}public void putBitmap(String u, Bitmap b){cache.put(u,b);}});
        load(0);
    }
    private int dp(int v){return Math.round(v*getResources().getDisplayMetrics().density);}
    private void label(String s,int size){TextView t=new TextView(this);t.setText(s);t.setTextSize(size);t.setPadding(0,dp(6),0,dp(6));root.addView(t);}
    private void load(long before){
        // Requests are not queued: a call made while a request is in flight is simply dropped.
        // Both the success and error callbacks clear the flag.
        if(busy)return;busy=true;
        StringRequest r=new StringRequest(Request.Method.POST,com.example.myapplication.ApiConfig.api(this,"cabinet_market/portfolio.php"),response->{
            // The flag is cleared before the finishing check, so a response that arrives late
            // still releases it.
            busy=false; if(isFinishing()||isDestroyed())return;
            // A status other than 1 is thrown into the catch below, so it is handled like a parse
            // error and gets a retry button.
            try{JSONObject o=new JSONObject(response); if(o.optInt("status")!=1)throw new IllegalStateException();
                // Only the first page (cursor 0) clears the screen, which also removes any
                // leftover retry or more button, and then redraws the header.
                if(before==0){root.removeAllViews();label(o.optString("name"),22);MarketTrustBadges.bind(root,o.optString("name"),o.optJSONObject("verification"));label(o.optString("description"),14);label("نمونه\u200cکارها و محتوای عمومی پرواز",18);
                 // The button for the current mode is disabled. A tap keeps every view up to the
                 // tab row, removes the rest and reloads page 0 in the new mode. That reload then
                 // clears and rebuilds the header, so the enabled states follow the new mode.
                 LinearLayout tabs=new LinearLayout(this);for(String[] t:new String[][]{{"feed","انتشارات"},{"products","کالاها"},{"services","خدمات"}}){Button b=new Button(this);b.setText(t[1]);b.setEnabled(!mode.equals(t[0]));b.setOnClickListener(v->{if(!busy){mode=t[0];int k=root.indexOfChild(tabs)+1;root.removeViews(k,root.getChildCount()-k);load(0);}});tabs.addView(b,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));}root.addView(tabs);}
                JSONArray items=o.optJSONArray("items");long next=0;if(items!=null)for(int i=0;i<items.length();i++){JSONObject it=items.optJSONObject(i);if(it==null)continue;next=it.optLong("id");label(it.optString("title"),16);JSONArray imgs=it.optJSONArray("images");if(imgs!=null)for(int j=0;j<imgs.length();j++){String url=imgs.optString(j);if(!url.startsWith("https://"))continue;NetworkImageView iv=new NetworkImageView(this);iv.setScaleType(ImageView.ScaleType.FIT_CENTER);iv.setImageUrl(url,images);root.addView(iv,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(240)));iv.setOnClickListener(v->showImage(url));}
                 String video=it.optString("video_url"); if(video.startsWith("https://")){Button b=new Button(this);b.setText("پخش ویدئوی عمومی");b.setOnClickListener(v->showVideo(video));root.addView(b);}}
                // The empty message appears only on the first page when no item gave a nonzero id.
                if(next==0&&before==0)label("محتوای عمومی قابل نمایش ثبت نشده است.",14);
                // The button removes itself before loading, so at most one "more" button sits at
                // the end of the list.
                boolean more=o.optBoolean("has_more"); if(more&&next>0){Button b=new Button(this);b.setText("موارد بیشتر");long last=next;b.setOnClickListener(v->{if(!busy){root.removeView(v);load(last);}});root.addView(b);}
            }catch(Exception e){retry(before);}
        },error->{busy=false;if(!isFinishing()&&!isDestroyed())retry(before);}){
            // The mode field is read when Volley builds the body.
            @Override protected Map<String,String> getParams(){return OrderClient.params("business_id",String.valueOf(business),"before",String.valueOf(before),"mode",mode);}        };
        // Caching is off and the timeout is 15 s with no retries. The tag lets onDestroy cancel
        // the request.
        r.setShouldCache(false);r.setTag(this);r.setRetryPolicy(new DefaultRetryPolicy(15000,0,1));queue.add(r);
    }
    /**
     * The retry button reloads with the same cursor, so a failed later page does not restart from
     * the top.
     */
    private void retry(long before){Button b=new Button(this);b.setText("دریافت ناموفق؛ تلاش مجدد");b.setOnClickListener(v->{if(!busy){root.removeView(v);load(before);}});root.addView(b);}
    /**
     * Accepts only https URLs that have a host, no user info and no explicit port. Parse
     * exceptions count as invalid.
     */
    private boolean valid(String url){try{Uri u=Uri.parse(url);return "https".equals(u.getScheme())&&u.getHost()!=null&&u.getUserInfo()==null&&u.getPort()==-1;}catch(RuntimeException e){return false;}}
    /**
     * The image gets its minimum height after the dialog is shown.
     */
    private void showImage(String url){if(!valid(url))return;NetworkImageView image=new NetworkImageView(this);image.setScaleType(ImageView.ScaleType.FIT_CENTER);image.setImageUrl(url,images);new AlertDialog.Builder(this).setTitle("تصویر نمونه\u200cکار").setView(image).setPositiveButton("بستن",null).show();image.setMinimumHeight(dp(320));}
    /**
     * Dismissing the dialog stops playback. A playback error shows a toast and closes the dialog,
     * and returning true marks the error as handled. Playback starts once the media is prepared.
     */
    private void showVideo(String url){if(!valid(url))return;VideoView video=new VideoView(this);video.setMinimumHeight(dp(280));MediaController c=new MediaController(this);video.setMediaController(c);c.setAnchorView(video);AlertDialog d=new AlertDialog.Builder(this).setTitle("ویدئوی عمومی پرواز").setView(video).setPositiveButton("بستن",null).create();d.setOnDismissListener(di->video.stopPlayback());video.setOnErrorListener((mp,what,extra)->{Toast.makeText(this,"پخش درون برنامه ممکن نیست",Toast.LENGTH_SHORT).show();d.dismiss();return true;});d.show();video.setVideoURI(Uri.parse(url));video.setOnPreparedListener(mp->video.start());}
    private void open(String url){try{Uri u=Uri.parse(url);if(!"https".equals(u.getScheme())||u.getHost()==null||u.getUserInfo()!=null)throw new IllegalArgumentException();startActivity(new Intent(Intent.ACTION_VIEW,u));}catch(RuntimeException e){Toast.makeText(this,"محتوا قابل بازکردن نیست",Toast.LENGTH_SHORT).show();}}
    /**
     * Cancels this activity's tagged requests and stops the queue, which onCreate leaves null when
     * it finishes early.
     */
    @Override protected void onDestroy(){if(queue!=null){queue.cancelAll(this);queue.stop();}super.onDestroy();}
}
