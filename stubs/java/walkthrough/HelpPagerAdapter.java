/* Stand-in for WoWoViewPager's page adapter (com.nightonke.wowoviewpager), which no registry
 * serves: a working pager adapter of plain pages filled with one colour, under the animated views
 * of the walkthrough. */
package walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class HelpPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;
    private int colorRes;

    public HelpPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * The colour resource every page is filled with; 0 leaves the pages clear.
     */
    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.create(colorRes);
    }

    /**
     * One plain page. Public with a no-argument constructor, so the fragment manager can recreate
     * it.
     */
    public static class PageFragment extends Fragment {

        private static final String KEY_COLOR_RES = "colorRes";

        static PageFragment create(int colorRes) {
            Bundle args = new Bundle();
            args.putInt(KEY_COLOR_RES, colorRes);
            PageFragment fragment = new PageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View page = new View(requireContext());
            int colorRes = requireArguments().getInt(KEY_COLOR_RES);
            if (colorRes != 0) {
                page.setBackgroundColor(ContextCompat.getColor(requireContext(), colorRes));
            }
            return page;
        }
    }
}
