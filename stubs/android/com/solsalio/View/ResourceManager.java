// Stand-in for the ad SDK's resource mappers (com.solsalio): com.melroria.R ids by name, -1 when absent.
package com.solsalio.View;

import com.solsalio.Public.R;

public class ResourceManager {
	public static class IdMapper {
		public static int ScrollView() { return R.id("exchange_ScrollView"); }
		public static int appIcon0() { return R.id("exchange_appIcon0"); }
		public static int appname() { return R.id("exchange_appname"); }
		public static int back() { return R.id("exchange_back"); }
		public static int cancel() { return R.id("exchange_cancel"); }
		public static int content0() { return R.id("exchange_content0"); }
		public static int des0() { return R.id("exchange_des0"); }
		public static int dev() { return R.id("exchange_dev"); }
		public static int download() { return R.id("exchange_download"); }
		public static int download_popup_title() { return R.id("exchange_download_popup_title"); }
		public static int list() { return R.id("exchange_list"); }
		public static int more() { return R.id("exchange_more"); }
		public static int name0() { return R.id("exchange_name0"); }
		public static int ok() { return R.id("exchange_ok"); }
		public static int pb() { return R.id("exchange_pb"); }
		public static int photo() { return R.id("exchange_photo"); }
		public static int size() { return R.id("exchange_size"); }
		public static int size0() { return R.id("exchange_size0"); }
		public static int webview() { return R.id("exchange_webview"); }
	}

	public static class LayoutMapper {
		public static int exchange_full_screen_focus() { return R.layout("exchange_full_screen_focus"); }
		public static int exchange_full_screen_list() { return R.layout("exchange_full_screen_list"); }
		public static int exchange_highlight_banner() { return R.layout("exchange_highlight_banner"); }
		public static int exchange_normal_banner() { return R.layout("exchange_normal_banner"); }
		public static int exchange_webview_landing_page() { return R.layout("exchange_webview_landing_page"); }
	}

	public static class DrawableMapper {
		public static int exchange_bottom_switcher_collapsed_background() {
			return R.drawable("exchange_bottom_switcher_collapsed_background");
		}
		public static int exchange_loading() { return R.drawable("exchange_loading"); }
		public static int exchange_progressbar() { return R.drawable("exchange_progressbar"); }
		public static int exchange_top_switcher_collapsed_background() {
			return R.drawable("exchange_top_switcher_collapsed_background");
		}
	}
}
