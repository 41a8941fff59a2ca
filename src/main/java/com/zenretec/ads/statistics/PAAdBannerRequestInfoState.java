/*
 * Declares five package-private states a banner request record can take.
 */
package com.zenretec.ads.statistics;

enum PAAdBannerRequestInfoState {
	PAAdBannerRequestInfoStateStarted,
	PAAdBannerRequestInfoStatePageStarted,
	PAAdBannerRequestInfoStateBannerFailed,
	PAAdBannerRequestInfoStatePageFailed,
	PAAdBannerRequestInfoStateSuccess
}
