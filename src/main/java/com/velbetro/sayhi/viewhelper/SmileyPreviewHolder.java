/*
 * Carries the smiley grid adapter that PopupPreviewHelper reads when it builds a preview view.
 */
package com.velbetro.sayhi.viewhelper;

final class SmileyPreviewHolder implements PopupPreviewHelper.PreviewHolder {
    final SmileyPanel.SmileyGridAdapter owner;
    SmileyPreviewHolder(SmileyPanel.SmileyGridAdapter owner) {
        this.owner=owner;
    }
}
