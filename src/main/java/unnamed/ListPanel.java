/*
 * Shows a titled, scrollable column of MenuItem2 entries inside a framed panel, with an optional
 * modal MenuItem overlay on top. addItem, relayout and recalculateSize all follow the same steps:
 * lay items out at a width, measure contentHeight, position items, then set each item's visible
 * flag from scrollOffset. processInput reads either touch state or left/right keys, moves the
 * selection or scrollOffset, and passes item messages to the owner through fire. paint draws the
 * header, border, visible items, a scrollbar when contentHeight exceeds viewHeight, and either
 * soft keys or a touch action button.
 */
package unnamed;

public final class ListPanel extends Widget {

    /**
     * Default position and size passed to the superclass by both constructors; recalculateSize
     * also uses maxHeight as the upper bound when fitting the panel to its content.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int maxWidth = 120;
    public static int maxHeight = 140;

    private Widget owner = null;
    private Assets context = null;
    private WrappedText title = null;
    /**
     * Growable backing array; only the first itemCount slots are used, and capacity grows by 10
     * whenever it is full.
     */
    private MenuItem2[] items = null;
    private int itemCount = 0;
    /**
     * Index into items, or -1 when nothing is selected; every method that indexes items with it
     * checks for -1 first or runs only when it was set earlier.
     */
    private int selectedIndex = -1;
    /**
     * Height of all items, their gaps and the outer gaps, in content coordinates; when it exceeds
     * viewHeight, items are laid out narrower to leave room for a scrollbar.
     */
    private int contentHeight = 0;
    private int viewHeight = 0;
    /**
     * Screen y where content coordinate 0 is drawn; item y values are relative to this, shifted up
     * by scrollOffset.
     */
    private int contentTop = 0;
    /**
     * Kept between 0 and contentHeight - viewHeight by clampScroll, and 0 when the content fits.
     */
    private int scrollOffset = 0;
    private MenuItem menu = null;
    /**
     * Created only when touch mode is off, and used only in the key-input and painting branches
     * that run in that mode.
     */
    private Cursor softKeys = null;

    /**
     * Touch-mode action id; when it is not -1, a release inside the bottom-left button area sends
     * it to the owner.
     */
    private int pendingIndex = -1;
    private int lastDragY = 0;
    /**
     * A value of -1 in dragStartX marks a gesture that began on the selected item, so drag and
     * release go to that item instead of scrolling.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;
    private byte itemGap = 0;
    private byte hitSlop = 0;
    /**
     * Twice the edge margin; used as the scroll step when a key press finds no further item to
     * select.
     */
    private byte edgeInset = 0;
    /**
     * Time of the last key-driven move, which limits held keys to one step per 250 ms.
     */
    private long lastRepeatTime = 0;
    /**
     * When true, content shorter than the view stays at the top instead of being centered
     * vertically.
     */
    private boolean fixedAlign = false;

    /**
     * Reads gaps, slop and margins from the Layout tables at screenIndex. The header height comes
     * from frame 3 of the matching sprite sheet, and the view is what remains below it after the
     * bottom padding. With no items yet, computeContentHeight gives two outer gaps.
     */
    public ListPanel(Widget owner, Assets context, int titleResId, int screenIndex) {
        super(ListPanel.offsetX, ListPanel.offsetY, ListPanel.maxWidth, ListPanel.maxHeight, screenIndex);
        this.owner = owner;
        this.context = context;
        this.itemGap = Layout.itemGap[screenIndex];
        this.hitSlop = Layout.touchSlop[screenIndex];
        // Cast to byte, so twice the margin must fit in a byte.
        this.edgeInset = (byte) (Layout.edgeMargin[screenIndex] << 1);
        this.items = new MenuItem2[10];
        this.title = new WrappedText(this.context, titleResId);
        this.title.layout(this.width - (Layout.edgeMargin[screenIndex] << 1));

        if (!Config.touchMode) {
            this.softKeys = new Cursor(this);
        }
        int headerFrameHeight = Game.sprites[screenIndex].getFrameHeight(3);
        this.contentTop = this.y + headerFrameHeight + Layout.topPad[screenIndex];
        this.viewHeight = this.height - headerFrameHeight - Layout.bottomPad[screenIndex];
        this.computeContentHeight();
    }

    /**
     * Same setup as the first constructor but always uses table index 0; the int and first boolean
     * parameters are not read, and centerAlign is stored as fixedAlign.
     */
    public ListPanel(Widget owner, Assets context, int titleResId, int unused, boolean flag, boolean centerAlign) {
        super(ListPanel.offsetX, ListPanel.offsetY, ListPanel.maxWidth, ListPanel.maxHeight, 0);
        this.fixedAlign = centerAlign;
        this.owner = owner;
        this.context = context;
        this.itemGap = Layout.itemGap[0];
        this.hitSlop = Layout.touchSlop[0];
        this.edgeInset = (byte) (Layout.edgeMargin[0] << 1);
        this.items = new MenuItem2[10];
        this.title = new WrappedText(this.context, titleResId);
        this.title.layout(this.width - (Layout.edgeMargin[0] << 1));

        if (!Config.touchMode) {
            this.softKeys = new Cursor(this);
        }
        int headerFrameHeight = Game.sprites[0].getFrameHeight(3);
        this.contentTop = this.y + headerFrameHeight + Layout.topPad[0];
        this.viewHeight = this.height - headerFrameHeight - Layout.bottomPad[0];
        this.computeContentHeight();
    }

    /**
     * The new title is laid out at the inner header width, then relayout recomputes item widths,
     * heights, positions and scroll bounds.
     */
    public final void setTitle(WrappedText newTitle) {
        this.title = newTitle;
        this.title.layout(this.width - (Layout.edgeMargin[this.spriteIndex] << 1));
        this.relayout();
    }

    /**
     * Appends the item and updates contentHeight incrementally while the list still fits. Crossing
     * viewHeight for the first time forces every item to be re-laid at the narrower scrollbar
     * width, because wrapping can change every height.
     */
    public final void addItem(MenuItem2 item) {
        // Full array: grows by 10 slots, e.g. 10 full slots become 20 with the first 10 copied
        // over.
        if (this.itemCount == this.items.length) {
            MenuItem2[] grown = new MenuItem2[this.items.length + 10];
            if (grown.length > this.items.length) {
                System.arraycopy(this.items, 0, grown, 0, this.items.length);
            } else {
                System.arraycopy(this.items, 0, grown, 0, grown.length);
            }
            this.items = grown;
        }
        this.items[this.itemCount] = item;
        ++this.itemCount;

        // Not overflowing yet, so only the new item is laid out at full inner width and its
        // height, plus a separating gap if it is not the first item, is added.
        if (this.contentHeight <= this.viewHeight) {
            item.layout(this.width - (Layout.edgeMargin[this.spriteIndex] << 1));
            if (this.itemCount > 1) {
                this.contentHeight += Layout.itemGap[this.spriteIndex];
            }
            this.contentHeight += this.itemHeight(this.itemCount - 1);

            // This item made the content overflow. contentHeight is rebuilt from scratch because
            // the narrower width can re-wrap the earlier items.
            if (this.contentHeight > this.viewHeight) {
                // needs scrollbar, recompute at reduced width
                int scrollBarWidth = Icons.scrollBarWidth(this.spriteIndex);
                this.setLayoutWidth(this.width - (Layout.edgeMargin[this.spriteIndex] << 1) - Layout.scrollGap[this.spriteIndex] - scrollBarWidth);
                this.computeContentHeight();
                this.layoutItems();
                this.updateVisibility();
            } else {
                this.layoutItems();
                this.updateVisibility();
            }
        } else {
            // Already overflowing: all items are re-laid at the narrow width and only the new
            // item's height is added to the running total.
            int scrollBarWidth = Icons.scrollBarWidth(this.spriteIndex);
            this.setLayoutWidth(this.width - (Layout.edgeMargin[this.spriteIndex] << 1) - Layout.scrollGap[this.spriteIndex] - scrollBarWidth);
            if (this.itemCount > 1) {
                this.contentHeight += Layout.itemGap[this.spriteIndex];
            }
            this.contentHeight += this.itemHeight(this.itemCount - 1);
            this.layoutItems();
            this.updateVisibility();
        }

        this.requestRepaint();

        // With no usable selection, the first visible focusable item after the current index is
        // selected (from 0 when the index is -1). If none qualifies, item 0 is selected even when
        // it is not focusable.
        if (this.selectedIndex == -1 || !this.items[this.selectedIndex].focusable) {
            int nextIdx = this.nextSelectable();
            if (nextIdx >= 0 && nextIdx <= this.itemCount - 1) {
                this.selectedIndex = nextIdx;
                this.items[this.selectedIndex].moveDown();
            } else if (this.itemCount > 0) {
                this.selectedIndex = 0;
            }
        }
    }

    /**
     * In touch mode the text is not shown; the id is stored for the bottom-left button. In key
     * mode it becomes the right soft key.
     */
    public final void handleAction(int textResId, int actionId) {
        if (Config.touchMode) {
            this.pendingIndex = actionId;
        } else {
            this.softKeys.setRightSoftKey(new WrappedText(textResId), actionId);
        }
    }

    /**
     * Called once per frame. While a menu is open, only the menu gets input. Otherwise touch or
     * key state changes the selection and scroll, then every item is updated and a repaint is
     * requested if a visible item is dirty.
     */
    public final void processInput() {
        int prevSelected;

        if (this.menu != null) {
            this.menu.handleTouch();
            // The field is read again because it may have been cleared during handleTouch.
            if (this.menu != null && this.menu.needsRepaint()) {
                this.requestRepaint();
            }
            return;
        } else if (Config.touchMode) {
            if (KeyState.touchMode == KeyState.TOUCH_PRESS) {
                // Touch positions are converted to content coordinates before hit tests: x
                // relative to the panel, y relative to contentTop plus scrollOffset. E.g. touchY
                // 100, contentTop 40 and scrollOffset 30 give 90.
                if (this.selectedIndex != -1 && this.items[this.selectedIndex].active &&
                    this.items[this.selectedIndex].contains(KeyState.touchX - this.x, KeyState.touchY - this.contentTop + this.scrollOffset)) {
                    this.items[this.selectedIndex].onPointerReleased(this, KeyState.touchX - this.x, KeyState.touchY - this.contentTop + this.scrollOffset);
                    // Marks the gesture as owned by the selected item, so the later drag and
                    // release branches forward to it.
                    this.dragStartX = -1;
                    this.dragStartY = -1;
                    this.lastDragY = -1;
                } else {
                    // Any other press starts a possible tap or scroll, remembered for the slop
                    // test and for drag deltas.
                    this.dragStartX = KeyState.touchX;
                    this.dragStartY = KeyState.touchY;
                    this.lastDragY = KeyState.touchY;
                }
            } else if (KeyState.touchMode == KeyState.TOUCH_DRAG) {
                if (this.dragStartX == -1) {
                    this.items[this.selectedIndex].onPointerReleased(this, KeyState.touchX - this.x, KeyState.touchY - this.contentTop + this.scrollOffset);
                } else {
                    // Finger movement scrolls the content the other way: moving up from y 100 to
                    // 90 adds 10 to scrollOffset.
                    this.scrollOffset += this.lastDragY - KeyState.touchY;
                    this.lastDragY = KeyState.touchY;
                    this.clampScroll();
                }
            } else if (KeyState.touchMode == KeyState.TOUCH_RELEASE) {
                if (this.dragStartX == -1) {
                    this.items[this.selectedIndex].onPointerReleased(this, KeyState.touchX - this.x, KeyState.touchY - this.contentTop + this.scrollOffset);
                } else if (KeyState.touchY >= this.contentTop) {
                    // A release within hitSlop of the press on both axes counts as a tap; anything
                    // farther is handled as the last drag step.
                    if (Math.abs(this.dragStartX - KeyState.touchX) < this.hitSlop && Math.abs(this.dragStartY - KeyState.touchY) < this.hitSlop) {
                        // tap: find which item was tapped
                        for (int i = 0; i < this.itemCount; i++) {
                            if (this.items[i].focusable &&
                                this.items[i].contains(KeyState.touchX - this.x, KeyState.touchY - this.contentTop + this.scrollOffset)) {
                                if (i == this.selectedIndex) {
                                    this.items[this.selectedIndex].onPointerReleased(this, KeyState.touchX - this.x, KeyState.touchY - this.contentTop + this.scrollOffset);
                                } else {
                                    // Switching to a new item resets the old one first, then sends
                                    // the new one a full press and release so it acts on the first
                                    // tap.
                                    if (this.selectedIndex != -1) {
                                        this.items[this.selectedIndex].reset();
                                    }
                                    this.selectedIndex = i;
                                    this.items[this.selectedIndex].onPointerPressed(this, KeyState.touchX - this.x, KeyState.touchY - this.contentTop + this.scrollOffset);
                                    this.items[this.selectedIndex].onPointerReleased(this, KeyState.touchX - this.x, KeyState.touchY - this.contentTop + this.scrollOffset);
                                }
                                this.requestRepaint();
                                break;
                            }
                        }
                    } else {
                        this.scrollOffset += this.lastDragY - KeyState.touchY;
                        this.lastDragY = KeyState.touchY;
                        this.clampScroll();
                    }
                }

                // The pending action fires on any release inside the bottom-left area the size of
                // frame 52, even after a tap or scroll in the list.
                if (this.pendingIndex != -1 && KeyState.touchX <= Game.sprites[this.spriteIndex].getFrameWidth(52) &&
                    KeyState.touchY >= Config.screenHeight - Game.sprites[this.spriteIndex].getFrameHeight(52)) {
                    this.owner.fire(this, this.pendingIndex);
                }
            }
            // Consumes the touch event so the same press, drag or release is not handled again
            // next frame.
            KeyState.touchMode = KeyState.TOUCH_NONE;
        } else {
            // Up step: the selected active item first moves within itself. When it cannot,
            // selection goes to the previous visible focusable item. With none, the view scrolls
            // up by edgeInset.
            if (KeyState.leftPressed && Game.currentTime - this.lastRepeatTime > 250L) {
                prevSelected = this.selectedIndex;
                if (this.selectedIndex != -1 && this.items[this.selectedIndex].active) {
                    if (this.items[this.selectedIndex].canMoveUp()) {
                        this.items[this.selectedIndex].moveUp();
                        this.scrollToSelection();
                    } else {
                        int prevIdx = this.previousSelectable();
                        if (prevIdx >= 0 && prevIdx <= this.itemCount - 1) {
                            // The old item is told to move up before leaving it, and the new item
                            // is told to move up after it is selected.
                            this.items[this.selectedIndex].moveUp();
                            this.selectedIndex = prevIdx;
                            this.items[this.selectedIndex].moveUp();
                            this.scrollToSelection();
                        } else if (this.scrollOffset > 0) {
                            this.scrollOffset -= this.edgeInset;
                            this.clampScroll();
                            this.snapScroll();
                        }
                    }
                } else {
                    int prevIdx = this.previousSelectable();
                    if (prevIdx >= 0 && prevIdx <= this.itemCount - 1) {
                        this.selectedIndex = prevIdx;
                        this.items[this.selectedIndex].moveUp();
                        this.scrollToSelection();
                    } else if (this.scrollOffset > 0) {
                        this.scrollOffset -= this.edgeInset;
                        this.clampScroll();
                        this.snapScroll();
                    }
                }

                // The move sound plays only when the selected index actually changed and no other
                // sound is playing.
                if (prevSelected != this.selectedIndex && Config.soundEnabled && !Sound.isPlaying()) {
                    Game.sound.play(7, 1);
                }
                this.lastRepeatTime = Game.currentTime;

            } else if (KeyState.rightPressed && Game.currentTime - this.lastRepeatTime > 250L) {
                prevSelected = this.selectedIndex;
                if (this.selectedIndex != -1 && this.items[this.selectedIndex].active) {
                    if (this.items[this.selectedIndex].canMoveDown()) {
                        this.items[this.selectedIndex].moveDown();
                        this.scrollToSelection();
                    } else {
                        int nextIdx = this.nextSelectable();
                        if (nextIdx >= 0 && nextIdx <= this.itemCount - 1) {
                            this.items[this.selectedIndex].moveDown();
                            this.selectedIndex = nextIdx;
                            this.items[this.selectedIndex].moveDown();
                            this.scrollToSelection();
                        } else if (this.scrollOffset + this.viewHeight < this.contentHeight) {
                            this.scrollOffset += this.edgeInset;
                            this.clampScroll();
                            this.snapScroll();
                        }
                    }
                } else {
                    int nextIdx = this.nextSelectable();
                    if (nextIdx >= 0 && nextIdx <= this.itemCount - 1) {
                        this.selectedIndex = nextIdx;
                        this.items[this.selectedIndex].moveDown();
                        this.scrollToSelection();
                    } else if (this.scrollOffset + this.viewHeight < this.contentHeight) {
                        this.scrollOffset += this.edgeInset;
                        this.clampScroll();
                        this.snapScroll();
                    }
                }

                if (prevSelected != this.selectedIndex && Config.soundEnabled && !Sound.isPlaying()) {
                    Game.sound.play(7, 1);
                }
                this.lastRepeatTime = Game.currentTime;
            }
            // While the left soft key has no action assigned, it shows the selected item's label,
            // or nothing when the selection is off-screen.
            if (this.softKeys.leftIndex == -1) {
                // show cursor to current selected item
                if (this.selectedIndex != -1 && this.items[this.selectedIndex].visible) {
                    this.softKeys.setLeftSoftKey(this.items[this.selectedIndex].label, -1);
                } else {
                    this.softKeys.setLeftSoftKey(null, -1);
                }
            }
        }

        // Every item is updated even when hidden, but only visible dirty items request a repaint;
        // paint clears the dirty flag.
        for (int j = 0; j < this.itemCount; j++) {
            this.items[j].update();

            if (this.items[j].visible) {
                if (this.items[j].dirty) {
                    this.requestRepaint();
                }
            }
        }

        // Only a visible selected item receives key handling, so an item scrolled out of view
        // ignores keys.
        if (!Config.touchMode) {
            if (this.selectedIndex != -1 && this.items[this.selectedIndex].visible) {
                this.items[this.selectedIndex].onKeys(this);
            }
            this.softKeys.update();
        }
    }

    /**
     * Scrolls just far enough to show the selection plus an edge margin. Active items use their
     * getStart/getEnd range, and others use their whole box. E.g. view 100, offset 0, item y 120
     * height 20, margin 4 gives offset 120 + 20 - 100 + 4 = 44.
     */
    private void scrollToSelection() {
        if (this.selectedIndex == -1) return;
        if (this.items[this.selectedIndex].active) {
            if (this.items[this.selectedIndex].getStart() < this.scrollOffset) {
                this.scrollOffset = this.items[this.selectedIndex].getStart() - Layout.edgeMargin[this.spriteIndex];
            } else if (this.items[this.selectedIndex].getEnd() > this.scrollOffset + this.viewHeight) {
                this.scrollOffset = this.items[this.selectedIndex].getEnd() - this.viewHeight + Layout.edgeMargin[this.spriteIndex];
            }
        } else if (this.items[this.selectedIndex].y < this.scrollOffset) {
            this.scrollOffset = this.items[this.selectedIndex].y - Layout.edgeMargin[this.spriteIndex];
        } else if (this.items[this.selectedIndex].y + this.items[this.selectedIndex].height > this.scrollOffset + this.viewHeight) {
            this.scrollOffset = this.items[this.selectedIndex].y + this.items[this.selectedIndex].height - this.viewHeight + Layout.edgeMargin[this.spriteIndex];
        }
        this.clampScroll();
        this.snapScroll();
    }

    /**
     * The upper bound is applied before the lower one, so content shorter than the view ends at 0
     * (content 80, view 100: -20, then 0). It also refreshes visibility and requests a repaint, so
     * scroll changes should go through here.
     */
    private void clampScroll() {
        if (this.scrollOffset > this.contentHeight - this.viewHeight) {
            this.scrollOffset = this.contentHeight - this.viewHeight;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        this.updateVisibility();
        this.requestRepaint();
    }

    /**
     * Snaps to the top or bottom when the offset is within one edge margin of it; with margin 4,
     * an offset of 3 becomes 0.
     */
    private void snapScroll() {
        if (this.scrollOffset < Layout.edgeMargin[this.spriteIndex]) {
            this.scrollOffset = 0;
            this.updateVisibility();
            this.requestRepaint();
        } else if (this.contentHeight > this.viewHeight &&
            this.contentHeight - this.scrollOffset - this.viewHeight < Layout.edgeMargin[this.spriteIndex]) {
            this.scrollOffset = this.contentHeight - this.viewHeight;
            this.updateVisibility();
            this.requestRepaint();
        }
    }

    /**
     * Only visible items qualify, so key navigation never jumps to an item outside the view; -1
     * means none.
     */
    private int nextSelectable() {
        for (int i = this.selectedIndex + 1; i < this.itemCount; i++) {
            if (this.items[i].visible && this.items[i].focusable) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With selectedIndex -1, the loop does not run and -1 is returned.
     */
    private int previousSelectable() {
        for (int i = this.selectedIndex - 1; i >= 0; i--) {
            if (this.items[i].visible && this.items[i].focusable) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Two passes: measure at full inner width, and if that overflows, measure again at the width
     * left beside the scrollbar. Then position items and re-clamp the scroll, since contentHeight
     * may have shrunk.
     */
    public final void relayout() {
        this.setLayoutWidth(this.width - (Layout.edgeMargin[this.spriteIndex] << 1));
        this.computeContentHeight();
        if (this.contentHeight > this.viewHeight) {
            int scrollBarWidth = Icons.scrollBarWidth(this.spriteIndex);
            this.setLayoutWidth(this.width - (Layout.edgeMargin[this.spriteIndex] << 1) - Layout.scrollGap[this.spriteIndex] - scrollBarWidth);
            this.computeContentHeight();
        }
        this.layoutItems();
        this.clampScroll();
    }

    /**
     * The title is laid out at the full panel width; only the items get the given width.
     */
    private void setLayoutWidth(int width) {
        this.title.layout(this.width);
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i].layout(width);
        }
    }

    /**
     * Total height is one itemGap above and below plus each item with the gaps its layoutFlags add, separated by
     * itemGap. Example: gap 4, two items of 10 gives 8 + 10 + 4 + 10 = 32.
     */
    private void computeContentHeight() {
        this.contentHeight = Layout.itemGap[this.spriteIndex] << 1;
        for (int i = 0; i < this.itemCount; i++) {
            this.contentHeight += this.itemHeight(i);
            if (i != this.itemCount - 1) {
                this.contentHeight += Layout.itemGap[this.spriteIndex];
            }
        }
    }

    /**
     * Flag 0x08 adds an itemGap above the item and 0x10 one below; e.g. gap 4, height 20, both
     * flags gives 28.
     */
    private int itemHeight(int itemIndex) {
        int h = 0;
        if ((this.items[itemIndex].layoutFlags & 0x08) == 0x08) {
            h += this.itemGap;
        }
        h += this.items[itemIndex].height;
        if ((this.items[itemIndex].layoutFlags & 0x10) == 0x10) {
            h += this.itemGap;
        }
        return h;
    }

    /**
     * Assigns content-space x and y to each item. The running y adds one itemGap before each item,
     * matching the n + 1 gaps counted by computeContentHeight.
     */
    private void layoutItems() {
        int rightOffset = 0;
        int curY = 0;
        int curX = Layout.edgeMargin[this.spriteIndex];
        if (this.viewHeight >= this.contentHeight) {
            if (!this.fixedAlign) {
                // Content that fits is centered vertically: view 100 and content 60 start at y 20.
                curY = this.viewHeight - this.contentHeight >> 1;
            }
        } else {
            // Overflowing content reserves the scrollbar's gap and width on the right for centered
            // and right-aligned items.
            rightOffset = Layout.scrollGap[this.spriteIndex] + Icons.scrollBarWidth(this.spriteIndex);
        }
        for (int j = 0; j < this.itemCount; j++) {
            curY += Layout.itemGap[this.spriteIndex];
            if ((this.items[j].layoutFlags & 0x08) == 0x08) {
                curY += this.itemGap;
            }
            // Flag 0x04 centers, 0x01 aligns left, 0x02 aligns right; with none set, the item
            // keeps the previous item's x. Centering example: width 120, margin 6, item 50, no
            // scrollbar gives 6 + (108 - 50 >> 1) = 35.
            if ((this.items[j].layoutFlags & 0x04) == 0x04) {
                curX = Layout.edgeMargin[this.spriteIndex] + (this.width - (Layout.edgeMargin[this.spriteIndex] << 1) - this.items[j].width - rightOffset >> 1);
            } else if ((this.items[j].layoutFlags & 0x01) == 0x01) {
                curX = Layout.edgeMargin[this.spriteIndex];
            } else if ((this.items[j].layoutFlags & 0x02) == 0x02) {
                curX = this.width - Layout.edgeMargin[this.spriteIndex] - this.items[j].width - rightOffset;
            }
            this.items[j].x = curX;
            this.items[j].y = curY;
            curY += this.items[j].height;
            if ((this.items[j].layoutFlags & 0x10) == 0x10) {
                curY += this.itemGap;
            }
        }
    }

    /**
     * Marks items touching the visible range as visible; paint, key focus and selection search
     * skip the others.
     */
    private void updateVisibility() {
        for (int j = 0; j < this.itemCount; j++) {
            if (this.items[j].y + this.items[j].height >= this.scrollOffset &&
                this.items[j].y <= this.scrollOffset + this.viewHeight) {
                this.items[j].visible = true;
            } else {
                this.items[j].visible = false;
            }
        }
    }

    /**
     * Lets items, and the menu created with this panel, send their messages on to the owner.
     */
    @Override
    public final void fire(Object sender, int msgId) {
        this.owner.fire(sender, msgId);
    }

    /**
     * Replaces any open menu. From then on processInput sends input only to the menu until
     * closeMenu runs; synchronized with paint.
     */
    public final synchronized void showMenu(int decorationResId, int leftResId, int leftFlags, int rightResId, int rightFlags) {
        this.menu = new MenuItem(this);
        this.menu.setLeft(new WrappedText(this.context, leftResId), leftFlags);
        this.menu.setRight(new WrappedText(this.context, rightResId), rightFlags);
        this.menu.setDecoration(new WrappedText(this.context, decorationResId));
        this.requestRepaint();
    }

    /**
     * Same as showMenu but the decoration is a literal string instead of a resource id.
     */
    public final synchronized void showTextMenu(String decorationText, int leftResId, int leftFlags, int rightResId, int rightFlags) {
        this.menu = new MenuItem(this);
        this.menu.setLeft(new WrappedText(this.context, leftResId), leftFlags);
        this.menu.setRight(new WrappedText(this.context, rightResId), rightFlags);
        this.menu.setDecoration(new WrappedText(this.context, decorationText));
        this.requestRepaint();
    }

    public final MenuItem getMenu() {
        return this.menu;
    }

    /**
     * Requests a repaint only when a menu was actually open.
     */
    public final void closeMenu() {
        if (this.menu != null) {
            this.menu = null;
            this.requestRepaint();
        }
    }

    /**
     * Draws in order header, border and background, visible items, scrollbar, then soft keys or
     * the action button, then the menu overlay. Frame index, position and transform on the shared
     * sprite are set before each draw.
     */
    protected final synchronized void paint(GraphicsContext g) {
        int headerFrameHeight = Game.sprites[this.spriteIndex].getFrameHeight(3);

        // Draw the header bar using sprites 2 (left end), 3 (center fill), 2 (right end)
        int drawX = this.x;
        int drawW = this.width;
        int baseX = drawX;

        int headerHeight = Game.sprites[this.spriteIndex].getFrameHeight(3);

        // Draw left end (frame 2)
        Game.sprites[this.spriteIndex].transform = 0;
        Game.sprites[this.spriteIndex].frameIndex = 2;
        Game.sprites[this.spriteIndex].posX = baseX;
        Game.sprites[this.spriteIndex].posY = this.y;
        Game.sprites[this.spriteIndex].paint(g);

        // Draw right end (frame 2, flipped)
        Game.sprites[this.spriteIndex].transform = 2;
        Game.sprites[this.spriteIndex].posX = baseX + drawW - 1;
        Game.sprites[this.spriteIndex].paint(g);

        // Draw center fill (frame 3), repeated to span the gap between end caps
        int endCapWidth = Game.sprites[this.spriteIndex].getFrameWidth(2);
        int fillWidth = drawW - (endCapWidth << 1);
        int pieceWidth = Game.sprites[this.spriteIndex].getFrameWidth(3);
        // The fill count is rounded up so the center is fully covered. One piece fewer is drawn
        // from the left, and the last one is placed flush against the right cap. E.g. fill 50,
        // piece 16 gives count 4: pieces at 0, 16 and 32, then one at 34.
        int count = fillWidth / pieceWidth;
        if (fillWidth % pieceWidth != 0) {
            count++;
        }

        Game.sprites[this.spriteIndex].frameIndex = 3;
        Game.sprites[this.spriteIndex].transform = 0;
        Game.sprites[this.spriteIndex].posX = baseX + endCapWidth;

        for (int i = 0; i < count - 1; i++) {
            Game.sprites[this.spriteIndex].paint(g);
            Game.sprites[this.spriteIndex].posX += pieceWidth;
        }
        Game.sprites[this.spriteIndex].posX = baseX + drawW - endCapWidth - pieceWidth;
        Game.sprites[this.spriteIndex].paint(g);

        // Layout and draw header text
        this.title.layout(drawW - (endCapWidth << 1));
        this.title.drawLines(g, baseX + endCapWidth, this.y + headerHeight - this.title.getLineOffset(0, 0) - Layout.textOffsetY[this.spriteIndex], 0, 0, 0);

        // --- Main content area painting ---
        GraphicsContext gc = g;
        Sprite sprite = Game.sprites[this.spriteIndex];

        // The caller's clip is saved here and restored after the scrollbar, so soft keys, the
        // action button and the menu can draw outside the panel.
        int clipX = gc.getLogicalClipX();
        int clipY = gc.getLogicalClipY();
        int clipW = gc.getLogicalClipWidth();
        int clipH = gc.getLogicalClipHeight();

        gc.setClip(this.x, this.y, this.width, this.height);

        int headerH = Game.sprites[this.spriteIndex].getFrameHeight(3);

        // Draw top border strip
        int parentIdx = this.owner.getFontIndex();
        int borderW = Game.sprites[parentIdx].getFrameWidth(6);
        int innerW = this.width - (borderW << 1);
        sprite.frameIndex = 8;
        sprite.transform = 0;
        sprite.posY = this.y + headerH;
        int chunkW = sprite.getFrameWidth(8);
        // Same coverage scheme as the header fill: innerW 100 with 16-wide chunks gives 7, so 6
        // are tiled from the left and the last is placed flush right.
        int barCount = (innerW / chunkW) + 1;
        for (int b = 0; b < barCount - 1; b++) {
            sprite.posX = this.x + borderW + b * chunkW;
            sprite.paint(gc);
        }
        sprite.posX = this.x + this.width - borderW - chunkW;
        sprite.paint(gc);

        // Fill background below header
        gc.setColor(StringKeys.colors[this.spriteIndex]);
        int topStripH = sprite.getFrameHeight(8);
        gc.fillRect(this.x + borderW, this.y + headerH + topStripH,
                this.width - (borderW << 1),
                this.height - headerH - topStripH - borderW);

        // Draw side borders
        if (borderW != 0) {
            // Left and right edge strips
            sprite.frameIndex = 4;
            sprite.transform = 0;
            sprite.posX = this.x;
            sprite.posY = this.y + headerH;
            sprite.paint(gc);
            sprite.transform = 2;
            sprite.posX = this.x + this.width - 1;
            sprite.paint(gc);

            sprite.frameIndex = 6;
            sprite.transform = 0;
            sprite.posX = this.x;
            sprite.posY = this.y + this.height - borderW;
            sprite.paint(gc);
            sprite.transform = 2;
            sprite.posX = this.x + this.width - 1;
            sprite.paint(gc);

            int hBarCount = (innerW / borderW) + 1;
            sprite.transform = 0;
            sprite.posX = this.x + borderW;
            for (int bi = 0; bi < hBarCount - 1; bi++) {
                sprite.frameIndex = 7;
                sprite.paint(gc);
                sprite.posX += borderW;
            }
            sprite.posX = this.x + this.width - (borderW << 1);
            sprite.paint(gc);

            int vBarH = this.height - headerH - (borderW << 1);
            int vBarCount = (vBarH / borderW) + 1;
            sprite.frameIndex = 5;
            sprite.posY = this.y + headerH + borderW;
            for (int vi = 0; vi < vBarCount - 1; vi++) {
                sprite.transform = 0;
                sprite.posX = this.x;
                sprite.paint(gc);
                sprite.transform = 2;
                sprite.posX = this.x + this.width - 1;
                sprite.paint(gc);
                sprite.posY += borderW;
            }
            sprite.transform = 0;
            sprite.posX = this.x;
            sprite.posY = this.y + this.height - (borderW << 1);
            sprite.paint(gc);
            sprite.transform = 2;
            sprite.posX = this.x + this.width - 1;
            sprite.paint(gc);
        }

        // Frame 9 is drawn at the panel's bottom-right corner only when the sheet has a non-empty
        // frame for it.
        if (sprite.getFrameWidth(9) != 0) {
            sprite.frameIndex = 9;
            sprite.posX = this.x + this.width - 1;
            sprite.posY = this.y + this.height;
            sprite.paint(gc);
        }

        // Draw items
        gc.setClip(this.x, this.contentTop, this.width, this.viewHeight);
        for (int idx = 0; idx < this.itemCount; idx++) {
            if (this.items[idx].visible) {
                this.items[idx].paint(g, this.x, this.contentTop - this.scrollOffset);
                this.items[idx].dirty = false;

                // The selection cursor exists only in key mode and only for a focusable selected
                // item.
                if (!Config.touchMode && this.selectedIndex == idx && this.items[idx].focusable) {
                    this.items[idx].paintCursor(g, this.x, this.contentTop - this.scrollOffset);
                }
            }
        }

        // Draw scrollbar if content overflows
        if (this.viewHeight < this.contentHeight) {
            int scrollBarX = this.x + this.width - Layout.scrollGap[this.spriteIndex] - Icons.scrollBarWidth(this.spriteIndex);
            // Scroll position as a percentage of the scrollable range; the range is positive here
            // because this branch needs content taller than the view. Offset 20, content 150, view
            // 100 gives 40.
            int scrollPct = this.scrollOffset * 100 / (this.contentHeight - this.viewHeight);
            Icons.drawScrollBar(gc, scrollBarX, this.contentTop, this.contentHeight, this.viewHeight, scrollPct, this.spriteIndex);
        }

        gc.setClip(clipX, clipY, clipW, clipH);

        // Draw the pending action button in touch mode, otherwise the cursor
        if (Config.touchMode) {
            // The button is drawn in the same bottom-left region that processInput hit-tests for
            // pendingIndex.
            if (this.pendingIndex != -1) {
                sprite.transform = 0;
                sprite.frameIndex = 52;
                sprite.posX = 0;
                sprite.posY = Config.screenHeight;
                sprite.paint(gc);
            }
        } else {
            this.softKeys.paint(gc);
        }

        // Draw menu overlay on top
        if (this.menu != null) {
            Game.drawShade(gc, this.spriteIndex);
            this.menu.paint(gc);
        }
    }

    /**
     * Fits the panel to its content: viewHeight becomes contentHeight, held between the combined
     * heights of frames 4, 5 and 6 and the largest view that fits in maxHeight. The panel is then
     * resized, moved, and laid out again.
     */
    public final void recalculateSize() {
        this.viewHeight = this.contentHeight;
        int minViewH = Game.sprites[this.spriteIndex].getFrameHeight(4)
                     + Game.sprites[this.spriteIndex].getFrameHeight(5)
                     + Game.sprites[this.spriteIndex].getFrameHeight(6);
        int headerH = Game.sprites[this.spriteIndex].getFrameHeight(3);
        int maxViewH = maxHeight - headerH - Layout.topPad[this.spriteIndex] - Layout.bottomPad[this.spriteIndex];
        if (this.viewHeight < minViewH) {
            this.viewHeight = minViewH;
        }
        if (this.viewHeight > maxViewH) {
            this.viewHeight = maxViewH;
        }
        this.height = this.viewHeight + headerH + Layout.bottomPad[this.spriteIndex];
        // Center the panel vertically on the screen
        this.y = Config.screenHeight - this.height
                 - (Config.touchMode ? 0 : Game.sprites[this.spriteIndex].getFrameHeight(52)) >> 1;
        this.contentTop = this.y + headerH + Layout.topPad[this.spriteIndex];
        // contentTop is updated first because it moved with y, then relayout recomputes widths,
        // positions and the scroll range for the new view height.
        this.relayout();
    }

    /**
     * Not range-checked; the value must be -1 or less than itemCount, because other methods index
     * items with it directly.
     */
    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
}
