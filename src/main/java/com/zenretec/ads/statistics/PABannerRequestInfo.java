/*
 * Times one banner request with three stopwatches, for the banner request, the page load and the
 * page close, and keeps an optional ad network name. A state field records how far the request
 * got. Starting the banner or page watch sets the state, and the matching stop only acts while the
 * state is still the one that start set. The close watch ignores the state.
 */
package com.zenretec.ads.statistics;

public class PABannerRequestInfo {
	
	/**
	 * Null until one of the start or set methods runs, and init does not touch it.
	 */
	private PAAdBannerRequestInfoState requestInfoState;
	private PAAdStopWatch bannerStopWatch;
	private PAAdStopWatch pageStopWatch;
	private PAAdStopWatch closeStopWatch;
	private String adNetwork;
	
	public PABannerRequestInfo() {
		init();
	}
	
	private void init() {
		
		adNetwork = null;
		bannerStopWatch = new PAAdStopWatch();
		pageStopWatch   = new PAAdStopWatch();
		closeStopWatch  = new PAAdStopWatch();
	}

	public void setAdNetwork(String adNetwork) {
		this.adNetwork = adNetwork;
	}
	
	protected String getAdNetwork() {
		// Reports "NA" when no network has been set, so callers never get null.
		return (adNetwork == null ? "NA" : adNetwork);
	}
	
	protected PAAdBannerRequestInfoState getBannerRequestInfoState() {
		return requestInfoState;
	}
	
	public double getBannerRequestDuration() {
		return bannerStopWatch.getDuration();
	}
	
	public double getPageLoadDuration() {
		return pageStopWatch.getDuration();
	}
	
	public double getPageCloseDuration() {
		return closeStopWatch.getDuration();
	}
	
	public void startBannerStopWatch() {
		bannerStopWatch.start();
		requestInfoState = PAAdBannerRequestInfoState.PAAdBannerRequestInfoStateStarted;
	}

	public void stopBannerStopWatch() {
		
		// After startBannerStopWatch and then setBannerFailed, the state is BannerFailed, so this
		// stop does nothing. The same holds once startPageStopWatch has run.
		if(requestInfoState == PAAdBannerRequestInfoState.PAAdBannerRequestInfoStateStarted) {
			bannerStopWatch.stop();
		}
	}
	
	public void startPageStopWatch() {
		pageStopWatch.start();
		requestInfoState = PAAdBannerRequestInfoState.PAAdBannerRequestInfoStatePageStarted;
	}

	public void stopPageStopWatch() {
		// A call to setPageFailed, setBannerFailed or setBannerSuccess after the page start leaves
		// the page watch unstopped.
		if(requestInfoState == PAAdBannerRequestInfoState.PAAdBannerRequestInfoStatePageStarted) {
			pageStopWatch.stop();
		}
	}
	
	public void startCloseStopWatch() {
		closeStopWatch.start();
	}

	/**
	 * Stops without any state check, unlike the banner and page watches.
	 */
	public void stopCloseStopWatch() {
		closeStopWatch.stop();
	}
	
	public void setPageFailed() {
		requestInfoState = PAAdBannerRequestInfoState.PAAdBannerRequestInfoStatePageFailed;
	}
	
	public void setBannerFailed() {
		requestInfoState = PAAdBannerRequestInfoState.PAAdBannerRequestInfoStateBannerFailed;
	}
	
	public void setBannerSuccess() {
		requestInfoState = PAAdBannerRequestInfoState.PAAdBannerRequestInfoStateSuccess;
	}

}
