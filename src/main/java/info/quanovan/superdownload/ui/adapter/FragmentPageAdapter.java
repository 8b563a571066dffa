/*
 * Serves a fixed list of fragments, supplied by the caller, to a ViewPager2. Each page position
 * returns the fragment at that index, and the page count is the list's size.
 */
package info.quanovan.superdownload.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentPageAdapter<T extends Fragment> extends FragmentStateAdapter {
    private List<T> fragments;


    public FragmentPageAdapter(FragmentActivity fragmentActivity, List<T> fragments) {
        super(fragmentActivity);

        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        // Hands back the stored instance rather than building a new one, so the position must be
        // within the list.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
