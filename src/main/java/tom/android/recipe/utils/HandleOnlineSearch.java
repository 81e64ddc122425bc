package tom.android.recipe.utils;

public final class HandleOnlineSearch{

	public static String baseURL = "http://m.xiachufang.com/";
	public static String baseSearchURL = baseURL+"search/";
	/**
	 * Rewrites fetched search HTML for in-app display. It drops the logo and load-more link,
	 * prefixes every relative href with baseURL, and relabels text. Null gives "".
	 */
	public static String handleXiachufang(String html){
		if(html==null) return "";
		html = html.replaceFirst("http://[^\"]*logo.png", "");	
		html = html.replace("javascript:add_more()", "");
		html = html.replaceFirst("http://[^\"]*.php", "");
		html = html.replaceAll("href=\"(?!https?://)", "href=\""+baseURL);
		html = html.replaceAll("下厨房", "家常菜谱");
		html = html.replaceAll("更多", "返回");
		return html;
	}
}
