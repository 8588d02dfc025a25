// Stand-in for the media picker library (stubs/): see the class comment.
package com.devil.library.media;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.devil.library.media.enumtype.DVMediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the media picker library (not served): lists the photos or videos in the shared
 * Pictures, DCIM/Camera and Movies folders, draws each through the ImageLoader given to
 * MediaSelectorManager, and hands the chosen paths to the listener (one on a tap, or several
 * marked ones on "确定"). It has no camera and no preview.
 */
public class MediaSelectActivity extends Activity {
    private final List<String> files = new ArrayList<>();
    private final List<String> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean multiSelect = MediaSelectorManager.config.multiSelect;
        String suffixes = MediaSelectorManager.config.mediaType == DVMediaType.VIDEO ? ".mp4.3gp.mkv.webm" : ".jpg.jpeg.png.gif.webp.bmp";
        String[] folders = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM + "/Camera", Environment.DIRECTORY_MOVIES};
        for (String folder : folders) {
            File[] list = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            for (int i = 0; list != null && i < list.length; i++) {
                String name = list[i].getName().toLowerCase();
                if (name.contains(".") && suffixes.contains(name.substring(name.lastIndexOf('.')) + ".")) {
                    files.add(list[i].getAbsolutePath());
                }
            }
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView == null ? new ImageView(MediaSelectActivity.this) : (ImageView) convertView;
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
                imageView.setBackgroundColor(chosen.contains(files.get(position)) ? Color.rgb(0x15, 0x65, 0xC0) : Color.TRANSPARENT);
                MediaSelectorManager.getInstance().imageLoader.displayImage(MediaSelectActivity.this, files.get(position), imageView);
                return imageView;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!multiSelect) {
                    finishWith(Collections.singletonList(files.get(position)));
                } else if (!chosen.remove(files.get(position))) {
                    chosen.add(files.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (multiSelect) {
            Button ok = new Button(this);
            ok.setText("确定");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(chosen);
                }
            });
            root.addView(ok);
        }
        root.addView(grid);
        setContentView(root);
    }

    private void finishWith(List<String> mediaList) {
        MediaSelectorManager.listener.onSelectMedia(mediaList);
        finish();
    }
}
