/*
 * Holds no state; its constructor takes a StoryScene and does nothing with it.
 */
package com.client.siege;

class ViewLink {

	ViewLink(final StoryScene story) {
	}

}
