/*
 * Check box whose button tint comes either from a tint attribute in the layout or from a state
 * list built from theme colors. The constructor wraps the context, reads the attributes and stores
 * the useMaterialThemeColors flag. On attach, if the flag is set and c_2.b(this) gives null, the
 * theme list is built once, cached in tintList and passed to c_2.d.
 */
package app.ui;

import resources.AttrIds;
import app.resources.ResourceIds;
import resources.StyleIds;

import styles.ColorStateLists;

import theme.ThemeWrapper;

import color.ThemeColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.q_2;

import com.google.android.material.internal.m_2;

public class ThemedCheckBox extends q_2 {
   /**
    * Four state sets, matched to colors by index. A negative id matches when that state is off,
    * and the first matching row wins, so the order must stay the same as in the colors array.
    */
   private static final int[][] CHECKED_STATES;
   private static final int DEF_STYLE_RES;
   private ColorStateList tintList;
   private boolean useMaterialThemeColors;

   static {
      DEF_STYLE_RES = StyleIds.defaultCheckBox;
      CHECKED_STATES = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
   }

   public ThemedCheckBox(Context context, AttributeSet attrs) {
      this(context, attrs, AttrIds.checkBoxStyle);
   }

   public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
      super(ThemeWrapper.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
      Context themedContext = this.getContext();
      // Attributes are read with defStyleAttr and DEF_STYLE_RES as fallbacks, from the wrapped
      // context.
      TypedArray attributes = m_2.i(themedContext, attrs, ResourceIds.checkBoxAttrs, defStyleAttr, DEF_STYLE_RES);
      if(attributes.hasValue(ResourceIds.checkBoxButtonTint)) {
         androidx.core.widget.c_2.d(this, ColorStateLists.getColorStateList(themedContext, attributes, ResourceIds.checkBoxButtonTint));
      }

      // The flag must be read before recycle, which frees the TypedArray for reuse.
      this.useMaterialThemeColors = attributes.getBoolean(ResourceIds.checkBoxUseMaterialThemeColors, false);
      attributes.recycle();
   }

   /**
    * The list is built only on first use and cached, so later theme color changes do not change
    * it. Opacities per row are 1.0, 0.54, 0.38 and 0.38.
    */
   private ColorStateList getMaterialThemeColorsTintList() {
      if(this.tintList == null) {
         int checkedColor = ThemeColors.getColor(this, AttrIds.colorChecked);
         int uncheckedColor = ThemeColors.getColor(this, AttrIds.colorUnchecked);
         int backgroundColor = ThemeColors.getColor(this, AttrIds.colorBackground);
         int[][] states = CHECKED_STATES;
         int[] colors = new int[states.length];
         // Each state's color is layered over the background color with its own opacity.
         colors[0] = ThemeColors.layer(backgroundColor, checkedColor, 1.0F);
         colors[1] = ThemeColors.layer(backgroundColor, uncheckedColor, 0.54F);
         colors[2] = ThemeColors.layer(backgroundColor, uncheckedColor, 0.38F);
         colors[3] = ThemeColors.layer(backgroundColor, uncheckedColor, 0.38F);
         this.tintList = new ColorStateList(states, colors);
      }

      return this.tintList;
   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Applies the theme list only when c_2.b(this) returns null.
      if(this.useMaterialThemeColors && androidx.core.widget.c_2.b(this) == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      this.useMaterialThemeColors = useMaterialThemeColors;
      if(useMaterialThemeColors) {
         androidx.core.widget.c_2.d(this, this.getMaterialThemeColorsTintList());
      } else {
         // Passes null to c_2.d; the cached tintList is kept and reused if the flag is turned on
         // again.
         androidx.core.widget.c_2.d(this, (ColorStateList)null);
      }

   }
}
