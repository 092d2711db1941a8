package com.afollestad.cardsui;

public final class R
{
  public static final class color
  {
    public static final int card_activated = 2131034113;
    public static final int card_pressed = 2131034112;
    public static final int card_pressed_header = 2131034114;
  }

  public static final class drawable
  {
    public static final int activated_background = 2130837609;
    public static final int card_selector = 2130837625;
    public static final int card_shadow = 2130837626;
    public static final int ic_launcher = 2130837733;
    public static final int pressed_background = 2130837779;
    public static final int unpressed_background = 2130837809;
  }

  public static final class string
  {
    public static final int action_settings = 2131165185;
    public static final int app_name = 2131165184;
  }

  public static final class dimen
  {
    public static final int activity_horizontal_margin = 2131099648;
    public static final int activity_vertical_margin = 2131099649;
    public static final int card_thumbnail = 2131099656;
    public static final int card_thumbnail_margin = 2131099657;
    public static final int card_shadow = 2131099658;
    public static final int card_inner_padding_left = 2131099654;
    public static final int card_inner_padding_vertical = 2131099653;
    public static final int card_inner_padding_right = 2131099655;
    public static final int card_outer_padding_top = 2131099650;
    public static final int card_outer_padding_bottom = 2131099651;
    public static final int card_outer_padding_horizontal = 2131099652;
  }

  public static final class style
  {
    public static final int AppBaseTheme = 2131230724;
    public static final int card_inner = 2131230722;
    public static final int card_thumbnail = 2131230723;
    public static final int card_outer = 2131230721;
    public static final int card_shadow = 2131230720;
  }
}
