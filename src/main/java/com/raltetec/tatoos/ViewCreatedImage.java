package com.raltetec.tatoos;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltetec.beardphotomaker.R;

/**
 * Shows the image that the editor saved, from the Uri in the "imageUri" extra.
 */
public class ViewCreatedImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.viewcreatedimage);
        ImageView createdImage = findViewById(R.id.ivCreated);
        createdImage.setImageURI(getIntent().getParcelableExtra("imageUri"));
    }
}
