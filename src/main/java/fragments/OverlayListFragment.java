/*
 * Reads a category name from the fragment arguments and lists that category's sticker asset paths
 * through OverlayRepository.getStickers. It shows them in a four-column grid, in a RecyclerView
 * that is built in code rather than inflated. Each cell loads its image with Glide from
 * AppPaths.baseUrl plus the asset path. A tap passes the path and the category to
 * BlendEditorActivity.addSticker, so the hosting activity must be a BlendEditorActivity.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raltetec.beardphotomaker.R;
import com.raltetec.tatoos.BlendEditorActivity;

import java.io.IOException;

import data.OverlayRepository;
import utils.AppPaths;

/**
 * The stickers of the category given in the argument "category"; a tap on one puts it on the
 * editor's canvas.
 */
public class OverlayListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The argument is read as Serializable and cast, so anything but a String here throws
        // ClassCastException.
        String category = (String) requireArguments().getSerializable("category");
        String[] stickers;
        try {
            stickers = OverlayRepository.getStickers(requireContext(), category);
        } catch (IOException e) {
            // A category whose folder cannot be listed gives an empty grid instead of a crash.
            stickers = new String[0];
        }
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        recyclerView.setAdapter(new StickerListAdapter(stickers, category));
        return recyclerView;
    }

    private class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.Holder> {
        private final String[] stickers;
        private final String category;

        private StickerListAdapter(String[] stickers, String category) {
            this.stickers = stickers;
            this.category = category;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.displayview, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            Glide.with(OverlayListFragment.this).load(AppPaths.baseUrl + stickers[i]).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return stickers.length;
        }

        private class Holder extends RecyclerView.ViewHolder {
            ImageView imageView;

            private Holder(View view) {
                super(view);
                imageView = view.findViewById(R.id.img_display);
                // The position is read when the tap happens, so a recycled holder reports the
                // sticker it currently shows, not the one it was created for.
                imageView.setOnClickListener(v -> ((BlendEditorActivity) requireActivity())
                        .addSticker(stickers[getAdapterPosition()], category));
            }
        }
    }
}
