package com.pgyersdk;

public final class R {
  public static final class color {
    /**color name="notification_action_color_filter"*/

    public static final int notification_action_color_filter=0x7f060086;
    /**color name="notification_icon_bg_color"*/

    public static final int notification_icon_bg_color=0x7f060087;
    /**color name="notification_material_background_media_default_color"*/

    public static final int notification_material_background_media_default_color=0x7f060088;
    /**color name="primary_text_default_material_dark"*/

    public static final int primary_text_default_material_dark=0x7f06008e;
    /**color name="ripple_material_light"*/

    public static final int ripple_material_light=0x7f060095;
    /**color name="secondary_text_default_material_dark"*/

    public static final int secondary_text_default_material_dark=0x7f06009e;
    /**color name="secondary_text_default_material_light"*/

    public static final int secondary_text_default_material_light=0x7f06009f;
  }
  public static final class dimen {
    /**dimen name="compat_button_inset_horizontal_material"*/

    public static final int compat_button_inset_horizontal_material=0x7f070050;
    /**dimen name="compat_button_inset_vertical_material"*/

    public static final int compat_button_inset_vertical_material=0x7f070051;
    /**dimen name="compat_button_padding_horizontal_material"*/

    public static final int compat_button_padding_horizontal_material=0x7f070052;
    /**dimen name="compat_button_padding_vertical_material"*/

    public static final int compat_button_padding_vertical_material=0x7f070053;
    /**dimen name="compat_control_corner_material"*/

    public static final int compat_control_corner_material=0x7f070054;
    /**dimen name="notification_action_icon_size"*/

    public static final int notification_action_icon_size=0x7f07008f;
    /**dimen name="notification_action_text_size"*/

    public static final int notification_action_text_size=0x7f070090;
    /**dimen name="notification_big_circle_margin"*/

    public static final int notification_big_circle_margin=0x7f070091;
    /**dimen name="notification_content_margin_start"*/

    public static final int notification_content_margin_start=0x7f070092;
    /**dimen name="notification_large_icon_height"*/

    public static final int notification_large_icon_height=0x7f070093;
    /**dimen name="notification_large_icon_width"*/

    public static final int notification_large_icon_width=0x7f070094;
    /**dimen name="notification_main_column_padding_top"*/

    public static final int notification_main_column_padding_top=0x7f070095;
    /**dimen name="notification_media_narrow_margin"*/

    public static final int notification_media_narrow_margin=0x7f070096;
    /**dimen name="notification_right_icon_size"*/

    public static final int notification_right_icon_size=0x7f070097;
    /**dimen name="notification_right_side_padding_top"*/

    public static final int notification_right_side_padding_top=0x7f070098;
    /**dimen name="notification_small_icon_background_padding"*/

    public static final int notification_small_icon_background_padding=0x7f070099;
    /**dimen name="notification_small_icon_size_as_large"*/

    public static final int notification_small_icon_size_as_large=0x7f07009a;
    /**dimen name="notification_subtext_size"*/

    public static final int notification_subtext_size=0x7f07009b;
    /**dimen name="notification_top_pad"*/

    public static final int notification_top_pad=0x7f07009c;
    /**dimen name="notification_top_pad_large_text"*/

    public static final int notification_top_pad_large_text=0x7f07009d;
  }
  public static final class drawable {
    /**drawable name="notification_action_background"*/

    public static final int notification_action_background=0x7f0800cb;
    /**drawable name="notification_bg"*/

    public static final int notification_bg=0x7f0800cc;
    /**drawable name="notification_bg_low"*/

    public static final int notification_bg_low=0x7f0800cd;
    /**drawable name="notification_bg_low_normal"*/

    public static final int notification_bg_low_normal=0x7f0800ce;
    /**drawable name="notification_bg_low_pressed"*/

    public static final int notification_bg_low_pressed=0x7f0800cf;
    /**drawable name="notification_bg_normal"*/

    public static final int notification_bg_normal=0x7f0800d0;
    /**drawable name="notification_bg_normal_pressed"*/

    public static final int notification_bg_normal_pressed=0x7f0800d1;
    /**drawable name="notification_icon_background"*/

    public static final int notification_icon_background=0x7f0800d2;
    /**drawable name="notification_template_icon_bg"*/

    public static final int notification_template_icon_bg=0x7f0800d3;
    /**drawable name="notification_template_icon_low_bg"*/

    public static final int notification_template_icon_low_bg=0x7f0800d4;
    /**drawable name="notification_tile_bg"*/

    public static final int notification_tile_bg=0x7f0800d5;
    /**drawable name="notify_panel_notification_icon_bg"*/

    public static final int notify_panel_notification_icon_bg=0x7f0800d6;
  }
  public static final class id {
    /**id name="action0"*/

    public static final int action0=0x7f090016;
    /**id name="action_container"*/

    public static final int action_container=0x7f09001e;
    /**id name="action_divider"*/

    public static final int action_divider=0x7f090020;
    /**id name="action_image"*/

    public static final int action_image=0x7f090021;
    /**id name="action_text"*/

    public static final int action_text=0x7f09002b;
    /**id name="actions"*/

    public static final int actions=0x7f09002e;
    /**id name="async"*/

    public static final int async=0x7f09007e;
    /**id name="blocking"*/

    public static final int blocking=0x7f090084;
    /**id name="bottom"*/

    public static final int bottom=0x7f09008b;
    /**id name="cancel_action"*/

    public static final int cancel_action=0x7f090098;
    /**id name="chronometer"*/

    public static final int chronometer=0x7f09009e;
    /**id name="end"*/

    public static final int end=0x7f0900d5;
    /**id name="end_padder"*/

    public static final int end_padder=0x7f0900d6;
    /**id name="forever"*/

    public static final int forever=0x7f0900f2;
    /**id name="icon"*/

    public static final int icon=0x7f090155;
    /**id name="icon_group"*/

    public static final int icon_group=0x7f090156;
    /**id name="info"*/

    public static final int info=0x7f09015e;
    /**id name="italic"*/

    public static final int italic=0x7f090160;
    /**id name="left"*/

    public static final int left=0x7f09016e;
    /**id name="line1"*/

    public static final int line1=0x7f090170;
    /**id name="line3"*/

    public static final int line3=0x7f090171;
    /**id name="media_actions"*/

    public static final int media_actions=0x7f0901a9;
    /**id name="none"*/

    public static final int none=0x7f090252;
    /**id name="normal"*/

    public static final int normal=0x7f090253;
    /**id name="notification_background"*/

    public static final int notification_background=0x7f090254;
    /**id name="notification_main_column"*/

    public static final int notification_main_column=0x7f090258;
    /**id name="notification_main_column_container"*/

    public static final int notification_main_column_container=0x7f090259;
    /**id name="right"*/

    public static final int right=0x7f0902de;
    /**id name="right_icon"*/

    public static final int right_icon=0x7f0902df;
    /**id name="right_side"*/

    public static final int right_side=0x7f0902e0;
    /**id name="start"*/

    public static final int start=0x7f090329;
    /**id name="status_bar_latest_event_content"*/

    public static final int status_bar_latest_event_content=0x7f09032c;
    /**id name="tag_transition_group"*/

    public static final int tag_transition_group=0x7f090332;
    /**id name="text"*/

    public static final int text=0x7f090339;
    /**id name="text2"*/

    public static final int text2=0x7f09033a;
    /**id name="time"*/

    public static final int time=0x7f090345;
    /**id name="title"*/

    public static final int title=0x7f090346;
    /**id name="top"*/

    public static final int top=0x7f09034e;
  }
  public static final class integer {
    /**integer name="cancel_button_image_alpha"*/

    public static final int cancel_button_image_alpha=0x7f0a0004;
    /**integer name="status_bar_notification_info_maxnum"*/

    public static final int status_bar_notification_info_maxnum=0x7f0a0009;
  }
  public static final class layout {
    /**layout name="notification_action"*/

    public static final int notification_action=0x7f0b0079;
    /**layout name="notification_action_tombstone"*/

    public static final int notification_action_tombstone=0x7f0b007a;
    /**layout name="notification_media_action"*/

    public static final int notification_media_action=0x7f0b007b;
    /**layout name="notification_media_cancel_action"*/

    public static final int notification_media_cancel_action=0x7f0b007c;
    /**layout name="notification_template_big_media"*/

    public static final int notification_template_big_media=0x7f0b007d;
    /**layout name="notification_template_big_media_custom"*/

    public static final int notification_template_big_media_custom=0x7f0b007e;
    /**layout name="notification_template_big_media_narrow"*/

    public static final int notification_template_big_media_narrow=0x7f0b007f;
    /**layout name="notification_template_big_media_narrow_custom"*/

    public static final int notification_template_big_media_narrow_custom=0x7f0b0080;
    /**layout name="notification_template_custom_big"*/

    public static final int notification_template_custom_big=0x7f0b0081;
    /**layout name="notification_template_icon_group"*/

    public static final int notification_template_icon_group=0x7f0b0082;
    /**layout name="notification_template_lines_media"*/

    public static final int notification_template_lines_media=0x7f0b0083;
    /**layout name="notification_template_media"*/

    public static final int notification_template_media=0x7f0b0084;
    /**layout name="notification_template_media_custom"*/

    public static final int notification_template_media_custom=0x7f0b0085;
    /**layout name="notification_template_part_chronometer"*/

    public static final int notification_template_part_chronometer=0x7f0b0086;
    /**layout name="notification_template_part_time"*/

    public static final int notification_template_part_time=0x7f0b0087;
  }
  public static final class string {
    /**string name="status_bar_notification_info_overflow"*/

    public static final int status_bar_notification_info_overflow=0x7f0f00e8;
  }
  public static final class style {
    /**style name="TextAppearance.Compat.Notification"*/

    public static final int TextAppearance_Compat_Notification=0x7f100101;
    /**style name="TextAppearance.Compat.Notification.Info"*/

    public static final int TextAppearance_Compat_Notification_Info=0x7f100102;
    /**style name="TextAppearance.Compat.Notification.Info.Media"*/

    public static final int TextAppearance_Compat_Notification_Info_Media=0x7f100103;
    /**style name="TextAppearance.Compat.Notification.Line2"*/

    public static final int TextAppearance_Compat_Notification_Line2=0x7f100104;
    /**style name="TextAppearance.Compat.Notification.Line2.Media"*/

    public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f100105;
    /**style name="TextAppearance.Compat.Notification.Media"*/

    public static final int TextAppearance_Compat_Notification_Media=0x7f100106;
    /**style name="TextAppearance.Compat.Notification.Time"*/

    public static final int TextAppearance_Compat_Notification_Time=0x7f100107;
    /**style name="TextAppearance.Compat.Notification.Time.Media"*/

    public static final int TextAppearance_Compat_Notification_Time_Media=0x7f100108;
    /**style name="TextAppearance.Compat.Notification.Title"*/

    public static final int TextAppearance_Compat_Notification_Title=0x7f100109;
    /**style name="TextAppearance.Compat.Notification.Title.Media"*/

    public static final int TextAppearance_Compat_Notification_Title_Media=0x7f10010a;
    /**style name="Widget.Compat.NotificationActionContainer"*/

    public static final int Widget_Compat_NotificationActionContainer=0x7f100181;
    /**style name="Widget.Compat.NotificationActionText"*/

    public static final int Widget_Compat_NotificationActionText=0x7f100182;
    /**style name="Widget.Support.CoordinatorLayout"*/

    public static final int Widget_Support_CoordinatorLayout=0x7f10018e;
  }
  public static final class styleable {

    public static final int ColorStateListItem_android_alpha=1;

    public static final int ColorStateListItem_android_color=0;

    public static final int ColorStateListItem_alpha=2;

    public static final int CoordinatorLayout_keylines=0;

    public static final int CoordinatorLayout_statusBarBackground=1;

    public static final int CoordinatorLayout_Layout_android_layout_gravity=0;

    public static final int CoordinatorLayout_Layout_layout_anchor=1;

    public static final int CoordinatorLayout_Layout_layout_anchorGravity=2;

    public static final int CoordinatorLayout_Layout_layout_behavior=3;

    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=4;

    public static final int CoordinatorLayout_Layout_layout_insetEdge=5;

    public static final int CoordinatorLayout_Layout_layout_keyline=6;

    public static final int FontFamily_fontProviderAuthority=0;

    public static final int FontFamily_fontProviderCerts=1;

    public static final int FontFamily_fontProviderFetchStrategy=2;

    public static final int FontFamily_fontProviderFetchTimeout=3;

    public static final int FontFamily_fontProviderPackage=4;

    public static final int FontFamily_fontProviderQuery=5;

    public static final int FontFamilyFont_android_font=0;

    public static final int FontFamilyFont_android_fontStyle=2;

    public static final int FontFamilyFont_android_fontWeight=1;

    public static final int FontFamilyFont_font=3;

    public static final int FontFamilyFont_fontStyle=4;

    public static final int FontFamilyFont_fontWeight=5;

    public static final int[] ColorStateListItem={
                           0x010101a5, 0x0101031f, 0x7f040027  };

    public static final int[] CoordinatorLayout={
                           0x7f0400ec, 0x7f04016a  };

    public static final int[] CoordinatorLayout_Layout={
                           0x010100b3, 0x7f0400ef, 0x7f0400f0,
    0x7f0400f1, 0x7f0400f4, 0x7f0400f5,
    0x7f0400f6  };

    public static final int[] FontFamily={
                           0x7f0400ca, 0x7f0400cb, 0x7f0400cc,
    0x7f0400cd, 0x7f0400ce, 0x7f0400cf  };

    public static final int[] FontFamilyFont={
                           0x01010532, 0x01010533, 0x0101053f,
    0x7f0400c8, 0x7f0400d0, 0x7f0400d1  };
  }
  public static final class attr {

    public static final int alpha= 0x7f040027;

    public static final int coordinatorLayoutStyle= 0x7f040090;

    public static final int font= 0x7f0400c8;

    public static final int fontProviderAuthority= 0x7f0400ca;

    public static final int fontProviderCerts= 0x7f0400cb;

    public static final int fontProviderFetchStrategy= 0x7f0400cc;

    public static final int fontProviderFetchTimeout= 0x7f0400cd;

    public static final int fontProviderPackage= 0x7f0400ce;

    public static final int fontProviderQuery= 0x7f0400cf;

    public static final int fontStyle= 0x7f0400d0;

    public static final int fontWeight= 0x7f0400d1;

    public static final int keylines= 0x7f0400ec;

    public static final int layout_anchor= 0x7f0400ef;

    public static final int layout_anchorGravity= 0x7f0400f0;

    public static final int layout_behavior= 0x7f0400f1;

    public static final int layout_dodgeInsetEdges= 0x7f0400f4;

    public static final int layout_insetEdge= 0x7f0400f5;

    public static final int layout_keyline= 0x7f0400f6;

    public static final int statusBarBackground= 0x7f04016a;
  }

  public static final class xml {
    /**xml name="pgyer_network_security_config"*/

    public static final int pgyer_network_security_config=0x7f120003;
    /**xml name="provider_paths"*/

    public static final int provider_paths=0x7f120004;
  }
}
