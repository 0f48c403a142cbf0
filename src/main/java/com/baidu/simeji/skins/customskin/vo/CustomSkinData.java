/*
 * Holds one set of custom-skin resource lists, one per category, each as a list of
 * CustomSkinResourceVo. The class is a plain Serializable bean with one getter/setter pair per
 * list and no logic. Callers fill it through the setters and read it back through the getters.
 */
package com.baidu.simeji.skins.customskin.vo;

import com.baidu.simeji.annotations.NoProguard;

import java.io.Serializable;
import java.util.ArrayList;

@NoProguard
public class CustomSkinData implements Serializable {

    /**
     * Each list field stays null until its setter is called, so readers must handle null as well
     * as empty. The getters return the stored list itself, so callers that change it change this
     * object's state.
     */
    private ArrayList<CustomSkinResourceVo> button;
    private ArrayList<CustomSkinResourceVo> effect;
    private ArrayList<CustomSkinResourceVo> music;
    private ArrayList<CustomSkinResourceVo> background;

    /**
     * Sticker and font follow the same pattern as the four lists above.
     */
    private ArrayList<CustomSkinResourceVo> sticker;
    private ArrayList<CustomSkinResourceVo> font;

    public ArrayList<CustomSkinResourceVo> getButton() {
        return button;
    }

    public void setButton(ArrayList<CustomSkinResourceVo> button) {
        this.button = button;
    }

    public ArrayList<CustomSkinResourceVo> getEffect() {
        return effect;
    }

    public void setEffect(ArrayList<CustomSkinResourceVo> effect) {
        this.effect = effect;
    }

    public ArrayList<CustomSkinResourceVo> getMusic() {
        return music;
    }

    public void setMusic(ArrayList<CustomSkinResourceVo> music) {
        this.music = music;
    }

    public ArrayList<CustomSkinResourceVo> getBackground() {
        return background;
    }

    public void setBackground(ArrayList<CustomSkinResourceVo> background) {
        this.background = background;
    }

    public ArrayList<CustomSkinResourceVo> getSticker() {
        return sticker;
    }

    public void setSticker(ArrayList<CustomSkinResourceVo> sticker) {
        this.sticker = sticker;
    }

    public ArrayList<CustomSkinResourceVo> getFont() {
        return font;
    }

    public void setFont(ArrayList<CustomSkinResourceVo> font) {
        this.font = font;
    }
}
