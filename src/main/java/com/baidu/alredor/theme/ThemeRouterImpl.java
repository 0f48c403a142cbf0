/*
 * Answers IThemeRouter queries from ThemeManager2's current theme and returns 0 or false when
 * there is none. As a ThemeChangeListener it forwards each theme change to the shared observers in
 * ThemeObserverRegistry.
 */
package com.baidu.alredor.theme;

import android.content.res.ColorStateList;

import com.facemoji.router.theme.IThemeObserver;
import com.facemoji.router.theme.IThemeRouter;

public final class ThemeRouterImpl implements ThemeManager2.ThemeChangeListener, IThemeRouter {

	/**
	 * Each call makes a new router, but all routers share the observer list held by
	 * ThemeObserverRegistry.
	 */
	public static ThemeRouterImpl create() {
		return new ThemeRouterImpl();
	}

	@Override
	public final int getHighlightColor() {
		ThemeManager2 instance = ThemeManager2.getInstance();
		if ((instance != null)) {
			ThemeApi currentTheme = instance.currentTheme;
			if (currentTheme != null) {
				ColorStateList colorStateList = currentTheme.getColorStateList("convenient", "tab_icon_color");
				if (colorStateList != null) {
					// Returns the tab icon color for the selected state, or 0 when the list has no
					// match for it.
					return colorStateList.getColorForState(new int[]{android.R.attr.state_selected}, 0);
				}
			}
		}
		return 0;
	}

	@Override
	public final int getAABackgroundColor() {
		ThemeManager2 instance = ThemeManager2.getInstance();
		if ((instance != null)) {
			ThemeApi currentTheme = instance.currentTheme;
			if (currentTheme != null) {
				return currentTheme.getResourceId("convenient", "aa_item_background");
			}
		}
		return 0;
	}

	@Override
	public final int getConvenientBackgroundColor() {
		ThemeManager2 instance = ThemeManager2.getInstance();
		if ((instance != null)) {
			ThemeApi currentTheme = instance.currentTheme;
			if (currentTheme != null) {
				return currentTheme.getResourceId("convenient", "background");
			}
		}
		return 0;
	}

	@Override
	public final int getConvenientTextColor() {
		ThemeManager2 instance = ThemeManager2.getInstance();
		if ((instance != null)) {
			ThemeApi currentTheme = instance.currentTheme;
			if (currentTheme != null) {
				return currentTheme.getResourceId("convenient", "skin_icon_text_color");
			}
		}
		return 0;
	}

	@Override
	public final void onThemeChanged(ThemeApi themeApi) {
		// Observers are told only that the theme changed; they receive no theme and must query the
		// router again. Null entries are skipped.
		for (IThemeObserver observer : ThemeObserverRegistry.getInstance()
				.observers) {
			if (observer != null) {
				observer.onThemeChanged();
			}
		}
	}

	@Override
	public final void registerThemeObserver(IThemeObserver observer, boolean callbackFirstTime) {
		ThemeObserverRegistry.getInstance().observers.add(observer);
		if (callbackFirstTime) {
			// With callbackFirstTime the observer is called at once, even before any theme is
			// applied.
			observer.onThemeChanged();
		}
	}

	@Override
	public final void unregisterThemeObserver(IThemeObserver observer) {
		ThemeObserverRegistry.getInstance().observers.remove(observer);
	}

	@Override
	public final boolean isCustomSkin() {
		int themeType = ThemeManager2.getInstance().getThemeType();
		// File themes (type 2) and custom zip themes (type 5) count as custom. The stored type is
		// read, not the class of the current theme.
		return themeType == 2 || themeType == 5;
	}

	@Override
	public final boolean isSpeed() {
		ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
		if ((currentTheme != null)) {
			return ThemeManager2.isSpeedTheme(currentTheme);
		}
		return false;
	}
}
