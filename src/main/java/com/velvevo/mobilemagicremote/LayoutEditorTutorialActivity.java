/*
 * Shows the layout editor tutorial as a series of pages. The three arrays are parallel, nine
 * entries each, and index i gives the title, text and image of page i. The constructor passes them
 * to the base tutorial activity before onCreate runs. Pages 5 and 6 share the add-button title but
 * have different texts and images.
 */
package com.velvevo.mobilemagicremote;

import android.os.Bundle;

public class LayoutEditorTutorialActivity extends BaseTutorialActivity {
    private static final int[] sTitles = {
            R.string.layout_tut_what_is_it,
            R.string.layout_tut_select_1,
            R.string.layout_tut_select_2,
            R.string.layout_tut_modify_title,
            R.string.layout_tut_add_button_title,
            R.string.layout_tut_add_button_title,
            R.string.layout_tut_modify_button,
            R.string.layout_tut_save_title,
            R.string.layout_tut_use,
    };

    private static final int[] sTexts = {
            R.string.layout_tut_about_editor,
            R.string.layout_tut_select_layout_menu,
            R.string.layout_tut_select_layout,
            R.string.layout_tut_modify,
            R.string.layout_tut_add_button,
            R.string.layout_tut_select_button,
            R.string.layout_tut_resize,
            R.string.layout_tut_save,
            R.string.layout_tut_settings,
    };

    private static int[] sImages = {
            R.drawable.layout_tut_about,
            R.drawable.layout_tut_1,
            R.drawable.layout_tut_2,
            R.drawable.layout_tut_about,
            R.drawable.layout_tut_add_button,
            R.drawable.layout_tut_buttons_list,
            R.drawable.layout_tut_resize,
            R.drawable.layout_tut_save,
            R.drawable.layout_tut_settings,
    };

    /**
     * The arrays are static and fixed, so handing them over in the constructor makes them
     * available before the base class builds its views in onCreate.
     */
    public LayoutEditorTutorialActivity() {
        super();
        setContentData(sTitles, sTexts, sImages);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
