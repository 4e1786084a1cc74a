/*
 * Lists the PNG images in the app's public pictures folder, in numeric name order, three to a row
 * through FolderAdapter; the list is read once at creation, so images saved later appear only when
 * the screen is made again.
 */
package com.callavex.girl.bikini.photo.suit.gbpactivities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.callavex.girl.bikini.photo.suit.R;
import com.callavex.girl.bikini.photo.suit.adapter.FolderAdapter;
import com.callavex.girl.bikini.photo.suit.gbputils.AppHelper;

/**
 * The folder screen: the images the user saved, in a grid.
 */
public class gbpfoldActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gbpactivity_fold);
        AppHelper helper = new AppHelper(this);
        RecyclerView folderRecycler = findViewById(R.id.rv_folder);
        folderRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        folderRecycler.setAdapter(new FolderAdapter(this, helper.listPngFiles(helper.getAppFolderPath())));
    }
}
