package com.mitenia.framework;

import android.app.Fragment;

/**
 * Base fragment. Subclasses need a public no-argument constructor, since IDLFragmentBuilder creates
 * them by reflection.
 */
public class IDLFragment extends Fragment {
}
