/*
 * Splits the FlingScroller range into evenly spaced page stops, and each fling moves one page at
 * maximum velocity. snapping blocks new flings during the move, and onSettled sets it again on
 * arrival.
 */
package com.nornetor.d.gfx;

public class PagedScroller extends FlingScroller {
	private int pageCount;
	private int currentPage = 0;
	private boolean snapping = true;

	@Override
	public void init(float minValue, float maxValue, float maxVelocity) {
		super.init(minValue, maxValue, maxVelocity);
		// Bound changes, such as those from setSizes, put the position back on the current page's
		// stop.
		setCurrentPage(currentPage);
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		// Does not move the position; that waits for the next init or setCurrentPage.
		currentPage = 0;
		snapping = true;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		setPosition(pageOffset(currentPage));
	}

	@Override
	public void fling(float grabPosition, float flingDistance, float duration) {
		if (snapping) {
			// A positive duration goes back a page and a negative one goes forward; at either end
			// nothing happens.
			if (currentPage > 0 && duration > 0) {
				--currentPage;
				animateTo(pageOffset(currentPage), getMaxVelocity());
			}
			else if (currentPage < pageCount - 1 && duration < 0) {
				++currentPage;
				animateTo(pageOffset(currentPage), getMaxVelocity());
			}
		}
	}

	private float pageOffset(int page) {
		float result;
		if (pageCount == 1) result = 0;
		else {
			float min = getMinValue();
			float max = getMaxValue();
			// min 0, max -300 and 4 pages put page 2 at -200.
			result = min + (max - min) / (float)(pageCount - 1) * (float)page;
		}
		return result;
	}

	@Override
	public void animateTo(float position, float speed) {
		super.animateTo(position, speed);
		snapping = false;
	}

	@Override
	protected void onSettled() {
		snapping = true;
	}

}
