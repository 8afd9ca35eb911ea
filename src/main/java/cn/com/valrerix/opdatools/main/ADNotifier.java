package cn.com.valrerix.opdatools.main;

/**
 * Callback that receives the server's AD status after each successful update check.
 */
public interface ADNotifier {
	
	/**
	 * 是否需要显示Ad
	 * @param show_ad  服务器返回的AD状态
	 */
	public void onShowAD(int show_ad);

}
