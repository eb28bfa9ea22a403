package com.branerio.permission;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int qq_permission_shake_anim = 2130837561;

    private anim() {
    }
  }

  public static final class drawable {
    public static final int bg_btn_settings = 2131230854;

    public static final int bg_btn_settings_stroke = 2131230855;

    public static final int bg_dialog = 2131230870;

    public static final int icon_close_dialog = 2131231591;

    public static final int round_666_stoke_radius_4dp = 2131231977;

    private drawable() {
    }
  }

  public static final class id {
    public static final int iv_close_dialog = 2131297099;

    public static final int tv_apply = 2131298407;

    public static final int tv_cancel = 2131298463;

    public static final int tv_hint_message = 2131298702;

    public static final int tv_message = 2131298808;

    public static final int tv_setting = 2131299081;

    public static final int tv_sure = 2131299129;

    public static final int tv_title = 2131299163;

    private id() {
    }
  }

  public static final class layout {
    public static final int new_permission_dialog_layout = 2131493685;

    public static final int qq_permission_dialog_layout_qqg = 2131493745;

    private layout() {
    }
  }

  public static final class style {
    public static final int qq_permission_dialog_style = 2131886846;

    private style() {
    }
  }
}
