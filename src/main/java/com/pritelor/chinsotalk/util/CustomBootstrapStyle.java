/*
 * Gives the bootstrap library a fixed colour for each button state: default, active (pressed) and
 * disabled each have a fill, an edge and a text colour, and getColor reports the base pink. Every
 * Context argument is ignored, so the colours never depend on theme or resources.
 */
package com.pritelor.chinsotalk.util;

import android.content.Context;

import com.beardedhen.androidbootstrap.api.attributes.BootstrapBrand;

/**
 * 앱 액션바 색(핑크 0xFFF361DC)의 부트스트랩 버튼 스타일, 글자는 흰색.
 * 버튼이 상태 저장 때 직렬화하므로 Context를 필드로 두지 않는다.
 */
public class CustomBootstrapStyle implements BootstrapBrand {

    private static final int PINK = 0xFFF361DC;
    private static final int PINK_EDGE = 0xFFE04DC9;
    private static final int PINK_PRESSED = 0xFFD13FBA;
    private static final int PINK_PRESSED_EDGE = 0xFFB933A3;
    private static final int PINK_DISABLED = 0xFFF9B0EE;
    private static final int PINK_DISABLED_EDGE = 0xFFF5A0E8;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int WHITE_DISABLED = 0xCCFFFFFF;

    /**
     * The Context is accepted but neither stored nor used, so an instance holds no reference to
     * any Context.
     */
    public CustomBootstrapStyle(Context context) {
    }

    @Override public int defaultFill(Context context) { return PINK; }
    @Override public int defaultEdge(Context context) { return PINK_EDGE; }
    @Override public int defaultTextColor(Context context) { return WHITE; }
    @Override public int activeFill(Context context) { return PINK_PRESSED; }
    @Override public int activeEdge(Context context) { return PINK_PRESSED_EDGE; }
    @Override public int activeTextColor(Context context) { return WHITE; }
    @Override public int disabledFill(Context context) { return PINK_DISABLED; }
    @Override public int disabledEdge(Context context) { return PINK_DISABLED_EDGE; }
    @Override public int disabledTextColor(Context context) { return WHITE_DISABLED; }
    @Override public int getColor() { return PINK; }
}
