/*
 * Runs the game's background jobs, one per thread: the action given at construction picks a job in
 * run, from the startup load and splash blink to panel slides, menu scrolling, music control,
 * held-key cursor movement and a play countdown. Jobs share state mainly through MainCanvas.
 * Static flags such as busy, scrolling, quitting, introDone and inMenuTransition guard or end
 * loops, while canvas getters and setters carry slide offsets, cursor position, images and
 * progress. Jobs chain by starting new instances: startup (1) starts the load timer (0) and the
 * splash blink (7), and FIRE in the key loop (26) starts the background swap (23) and the
 * countdown (28) that later ends play. Panel jobs rely on the three-argument constructor having
 * set slideStart and slideTarget before start, then step the offset in openPanel or closePanel
 * with a repaint and a sleep per frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public final class ScreenThread extends Thread {
    private final MainCanvas canvas;
    /**
     * Job selector read by run; -1 matches no case, so a thread started with it returns at once.
     */
    public int action = -1;
    /**
     * Second parameter whose meaning depends on the job: the screen state to switch to for action
     * 4, a sleep length in milliseconds for action 8, and in the three-argument constructor the
     * panel whose height becomes slideTarget. It stays -1 with the two-argument constructor.
     */
    public int mode = -1;

    /**
     * Leaves the canvas slide fields untouched, so a panel job started this way works from
     * whatever slideStart and slideTarget already hold.
     */
    public ScreenThread(MainCanvas canvas, int action) {
        this.canvas = canvas;
        this.action = action;
    }

    /**
     * Snapshots the current slide offset into slideStart and sets slideTarget to the height the
     * panel of the given screen opens to. Modes not listed leave slideTarget unchanged, so
     * openPanel then targets whatever value it already held.
     */
    public ScreenThread(MainCanvas canvas, int action, int mode){
        this.canvas = canvas;
        this.action = action;
        this.mode = mode;

        // This runs on the thread that builds the object, before start, so the snapshot is the
        // offset at request time, not when the new thread gets scheduled. It is taken for every
        // mode, including action 8 where mode is a duration; a duration of 3, 4, 5, 6 or 89 would
        // also set slideTarget.
        canvas.slideStart = MainCanvas.getSlideOffset(canvas);
        switch(mode){
            case 3:
                canvas.slideTarget = MainCanvas.getFieldHeight();
                break;
            case 4:
                canvas.slideTarget = MainCanvas.helpHeight;
                break;
            case 5:
                canvas.slideTarget = MainCanvas.helpHeight;
                break;
            case 6:
                canvas.slideTarget = MainCanvas.getOptionsHeight();
                break;
            case 89:
                canvas.slideTarget = MainCanvas.getFinishFieldHeight();
                break;
        }
    }

    /**
     * Each case runs to completion on this thread. Being synchronized on this instance only stops
     * the same object's run from being entered twice; other ScreenThread instances can touch the
     * same canvas at the same time. An InterruptedException from any sleep ends the job after
     * printing its stack trace, leaving flags the case had set as they were.
     */
    public final synchronized void run() {
        try {
            switch (this.action) {
                case 0: {
                    // Load-complete timer: flags loading as done one animation interval after it
                    // starts, however long the rest of the startup load takes.
                    Thread.sleep(MainCanvas.getAnimInterval());
                    MainCanvas.setLoadComplete(this.canvas, true);
                    this.canvas.repaint();
                    break;
                }
                case 1: {
                    // Startup load. Music starts first so it plays during loading; the brand logo
                    // is needed for the first splash frame, so if it fails to load a message is
                    // shown and the job ends without loading anything else.
                    this.canvas.startMusic();
                    try {
                        MainCanvas.setSplashImage(this.canvas, Image.createImage("/brand_logo.png"));
                    } catch (IOException logoEx) {
                        logoEx.printStackTrace();
                        MainCanvas.showMessage(this.canvas, "Can't load brand logo.");
                        return;
                    }
                    // Repaint right away so the logo shows while the slower loads below run.
                    this.canvas.repaint();

                    try {
                        // The scroll arrow is not required here: a load failure is only printed
                        // and loading continues.
                        MainCanvas.setScrollArrow(this.canvas, Image.createImage("/arrows.png"));
                    } catch (IOException imgEx) {
                        imgEx.printStackTrace();
                    }

                    // The text table lives only for the length of loadResources; it is then
                    // cleared, dropped and followed by a garbage collection so its memory is free
                    // before logo.png loads.
                    this.canvas.textTable = this.canvas.loadTextTable();

                    this.canvas.loadResources();

                    this.canvas.textTable.clear();
                    this.canvas.textTable = null;
                    System.gc();

                    // Starts the load-complete timer in parallel while this thread goes on with
                    // the remaining loads.
                    new ScreenThread(this.canvas, 0).start();
                    this.canvas.repaint();
                    try {
                        // Progress values 10, 20, 99 and 100 are fixed milestones rather than
                        // measured fractions; each is followed by a repaint so the bar moves on
                        // screen.
                        MainCanvas.setProgress(this.canvas, 10);
                        this.canvas.repaint();

                        MainCanvas.setLogoImage(this.canvas, Image.createImage("/logo.png"));
                        MainCanvas.setProgress(this.canvas, 20);

                        this.canvas.repaint();
                        MainCanvas.setProgress(this.canvas, 99);

                        this.canvas.repaint();
                        // Keeps the bar at 99 for half a second before the final step.
                        Thread.sleep(500);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // The progress in the message is the last milestone reached before the
                        // failing load, which is 10 for logo.png.
                        MainCanvas.showMessage(this.canvas, "error loading resources at " + MainCanvas.getProgress(this.canvas) + ".#" + ex.getMessage());
                        return;
                    }

                    MainCanvas.setProgress(this.canvas, 100);
                    // Hands over to the splash blink loop, which runs until introDone is set.
                    new ScreenThread(this.canvas, 7).start();
                    this.canvas.repaint();
                    break;
                }
                case 2: {
                    // Open-only job: grows the panel toward the slideTarget set when this instance
                    // was built.
                    openPanel();
                    break;
                }
                case 3: {
                    // Pending action 100 is set only after the panel has fully closed down to 1.
                    closePanel();
                    MainCanvas.setPendingAction(this.canvas, 100);
                    break;
                }
                case 4: {
                    // A second switch request is dropped, not queued, while one is in progress;
                    // the check and the claim are one step. busy is cleared only at the end of
                    // this case.
                    synchronized (MainCanvas.class) {
                        if (MainCanvas.busy) {
                            return;
                        }
                        MainCanvas.busy = true;
                    }

                    // If the screen being left has a panel (states 3, 4, 5, 6, 89 or 11), it is
                    // slid shut first, judged by the state before setScreenState changes it.
                    if (MainCanvas.getScreenState() == 3 || MainCanvas.getScreenState() == 4 || MainCanvas.getScreenState() == 5 || MainCanvas.getScreenState() == 6 || MainCanvas.getScreenState() == 89 || MainCanvas.getScreenState() == 11) {
                        closePanel();
                    }

                    // The new state is set only after the old panel has finished closing.
                    MainCanvas.setScreenState(this.mode);

                    // The background is replaced only when a current image is set; otherwise the
                    // previous background stays.
                    if (MainCanvas.getCurrentImage(this.canvas) != null) {
                        MainCanvas.setCurrentBackground(this.canvas, MainCanvas.getCurrentImage(this.canvas));
                    }
                    this.canvas.repaint();

                    // A pending focus of 0 or more sets both target and focus to it at once, so
                    // the menu jumps there with no scroll animation; -1 means none pending and is
                    // restored after use.
                    if (MainCanvas.getPendingFocus(this.canvas) >= 0) {
                        MainCanvas.setFocusIndex(this.canvas, MainCanvas.setTargetIndex(this.canvas, MainCanvas.getPendingFocus(this.canvas)));
                        MainCanvas.setPendingFocus(this.canvas, -1);
                    }

                    if (MainCanvas.getCurrentMenu(this.canvas) != null) {
                        // Rebuilds the wrapped labels for the new menu: one main line and one
                        // optional second line per item, in arrays sized to the item count.
                        MainCanvas.setMenuLabels(this.canvas, new int[MainCanvas.getCurrentMenu(this.canvas).length][]);
                        MainCanvas.setMenuSubLabels(this.canvas, new int[MainCanvas.getCurrentMenu(this.canvas).length][]);

                        for (int i = 0; i < MainCanvas.getCurrentMenu(this.canvas).length; i++) {
                            // Usable width is the 176-pixel screen minus the arrow swing and
                            // margin on both sides, the arrow image and 4 pixels. For example
                            // swing 3, margin 2 and an arrow 10 wide give 176 - 6 - 4 - 10 - 4 =
                            // 152 pixels.
                            int[][] lines = BitmapFont.wrapText(MainCanvas.getCurrentMenu(this.canvas)[i], 176 - MainCanvas.getArrowMovementSize() * 2 - MainCanvas.getArrowMargin() * 2 - MainCanvas.getScrollArrow(this.canvas).getWidth() - 4, MainCanvas.getBoldFont(this.canvas));
                            // Text that wraps to more than two lines keeps only the first two; the
                            // sub label is null for single-line items.
                            if (lines.length == 1) {
                                MainCanvas.getMenuLabels(this.canvas)[i] = lines[0];
                                MainCanvas.getMenuSubLabels(this.canvas)[i] = null;
                            } else {
                                MainCanvas.getMenuLabels(this.canvas)[i] = lines[0];
                                MainCanvas.getMenuSubLabels(this.canvas)[i] = lines[1];
                            }
                        }

                        // Items, their indices and the menu type are published only after both
                        // label arrays are filled.
                        MainCanvas.setMenuItems(this.canvas, MainCanvas.getCurrentMenu(this.canvas));
                        MainCanvas.setMenuX(this.canvas, MainCanvas.getCurrentMenuIndices(this.canvas));
                        MainCanvas.setMenuMode(this.canvas, MainCanvas.getMenuType(this.canvas));
                    }

                    // Opens the panel for the new screen when it has one, toward the slideTarget
                    // the constructor set for this.mode.
                    if (this.mode == 3 || MainCanvas.getScreenState() == 4 || MainCanvas.getScreenState() == 5 || MainCanvas.getScreenState() == 6 || MainCanvas.getScreenState() == 89) {
                        openPanel();
                    }
                    // Screens 3, 5 and 6 get the scroll and arrow animation; it is started only if
                    // no animation loop is running, and case 5 checks the same flag again itself.
                    if (((this.mode == 3) || (this.mode == 5) || (this.mode == 6)) && !MainCanvas.scrolling) {
                        new ScreenThread(this.canvas, 5).start();
                    }
                    MainCanvas.busy = false;
                    break;
                }
                case 5: {
                    // Only one scroll loop runs at a time: a second start returns while scrolling
                    // is true.
                    if (MainCanvas.scrolling) {
                        return;
                    }
                    MainCanvas.scrolling = true;
                    // The arrow bob starts at offset 0 and moves by one movement step per frame.
                    MainCanvas.setArrowPhase(this.canvas, MainCanvas.getArrowMovementStep());
                    MainCanvas.setArrowOffset(this.canvas, 0);
                    // Clearing quitting keeps a stop request left from an earlier loop from ending
                    // this one at once. The loop then runs until quitting is set true by other
                    // code; nothing in this class sets it.
                    MainCanvas.quitting = false;
                    int steps = 0;
                    while (!MainCanvas.quitting) {
                        // Horizontal scrolling runs only on screen 3, and only while focus lags
                        // the target or a partial offset remains.
                        if ((MainCanvas.getScreenState() == 3)
                                && (MainCanvas.getTargetIndex(this.canvas) != MainCanvas.getFocusIndex(
                                this.canvas) || MainCanvas.getScrollX(
                                this.canvas) != 0)) {

                            // dir is the sign of the remaining move: toward the target index when
                            // it differs from focus, otherwise back toward zero scroll. For
                            // scrollX -8 with focus at target it is +1.
                            int dir = 1;
                            if (MainCanvas.getTargetIndex(this.canvas) != MainCanvas.getFocusIndex(
                                    this.canvas)) {
                                dir = (MainCanvas.getTargetIndex(this.canvas) - MainCanvas.getFocusIndex(
                                        this.canvas)) / Math.abs(
                                        MainCanvas.getTargetIndex(this.canvas) - MainCanvas.getFocusIndex(
                                                this.canvas));
                            } else {
                                if (MainCanvas.getScrollX(this.canvas) != 0) {
                                    dir = -MainCanvas.getScrollX(this.canvas) / Math.abs(MainCanvas.getScrollX(this.canvas));
                                }
                            }

                            // Speed eases out: a sixth of the pixel distance still to go, but
                            // never less than 5. With target - focus = 2, a 40-pixel slot and
                            // scrollX 0 that is 80 / 6 = 13 pixels per frame.
                            steps = dir * Math.max(Math.abs((MainCanvas.getTargetIndex(this.canvas) - MainCanvas.getFocusIndex(this.canvas)) * (MainCanvas.getIconsWidth() + MainCanvas.getMenuSpacing(this.canvas)) - MainCanvas.getScrollX(this.canvas)) / 6, 5);
                            MainCanvas.addScrollX(this.canvas, steps);
                            // Once a full slot or more has been scrolled, whole slots move into
                            // focusIndex and only the remainder stays in scrollX: for scrollX 52
                            // and a 40-pixel slot, focus moves by 1 and scrollX becomes 12.
                            // Integer division truncates toward zero, so negative offsets work the
                            // same way.
                            if (Math.abs(MainCanvas.getScrollX(this.canvas)) >= Math.abs(MainCanvas.getIconsWidth() + MainCanvas.getMenuSpacing(this.canvas))) {
                                MainCanvas.addFocusIndex(this.canvas, MainCanvas.getScrollX(this.canvas) / (MainCanvas.getIconsWidth() + MainCanvas.getMenuSpacing(this.canvas)));
                                MainCanvas.subScrollX(this.canvas, MainCanvas.getScrollX(this.canvas) / (MainCanvas.getIconsWidth() + MainCanvas.getMenuSpacing(this.canvas)) * (MainCanvas.getIconsWidth() + MainCanvas.getMenuSpacing(this.canvas)));
                                // On arrival the index is wrapped into the label range with mod,
                                // so scrolling past either end lands on a valid item, and target
                                // is set to match so the outer test stops scrolling.
                                if (MainCanvas.getFocusIndex(this.canvas) == MainCanvas.getTargetIndex(this.canvas)) {
                                    MainCanvas.setFocusIndex(this.canvas, MainCanvas.mod(MainCanvas.getFocusIndex(this.canvas), MainCanvas.getMenuLabels(this.canvas).length));
                                    MainCanvas.setTargetIndex(this.canvas, MainCanvas.getFocusIndex(this.canvas));
                                    MainCanvas.setScrollX(this.canvas, 0);
                                }
                            } else {
                                // Same index but still offset: if a step has carried scrollX past
                                // zero in the direction of travel it snaps to 0. From scrollX -8
                                // the steps of 5 give -3, then 2, which is past zero and is reset.
                                if (MainCanvas.getFocusIndex(this.canvas) == MainCanvas.getTargetIndex(this.canvas)) {
                                    if (MainCanvas.getScrollX(this.canvas) * dir > 0) {
                                        MainCanvas.setScrollX(this.canvas, 0);
                                    }
                                }
                            }
                        }

                        // Arrow offset and selected text colour animate on every screen in this
                        // loop; both ping-pong, reversing when the offset reaches 0 or the full
                        // movement size.
                        MainCanvas.addArrowOffset(this.canvas, MainCanvas.getArrowPhase(this.canvas));
                        MainCanvas.addSelectedTextColor(this.canvas, MainCanvas.getTextColorStep(this.canvas));
                        if ((MainCanvas.getArrowOffset(this.canvas) <= 0) || (MainCanvas.getArrowOffset(this.canvas) >= MainCanvas.getArrowMovementSize())) {
                            MainCanvas.setArrowPhase(this.canvas, -MainCanvas.getArrowPhase(this.canvas));
                            MainCanvas.setTextColorStep(this.canvas, -MainCanvas.getTextColorStep(this.canvas));
                        }
                        this.canvas.repaint();

                        // One frame per base interval; the quitting flag is checked only after
                        // this sleep.
                        Thread.sleep(MainCanvas.getAnimBaseInterval());
                    }
                    // Both flags are cleared so the next case 4 or 5 can start a new loop.
                    MainCanvas.scrolling = false;
                    MainCanvas.quitting = false;
                    break;
                }
                case 6: {
                    break;
                }
                case 7: {
                    // Splash blink: toggles showLogoText every splashDelay milliseconds and
                    // repaints until introDone is set by other code, setting pending action 100 on
                    // each pass.
                    MainCanvas.showLogoText = true;
                    while (!MainCanvas.introDone) {
                        MainCanvas.showLogoText = !MainCanvas.showLogoText;
                        Thread.sleep(MainCanvas.splashDelay);
                        this.canvas.repaint();
                        MainCanvas.setPendingAction(this.canvas, 100);
                    }
                    // Resetting introDone lets the next blink loop run instead of ending at once;
                    // pending action goes back to -1.
                    MainCanvas.introDone = false;
                    MainCanvas.setPendingAction(this.canvas, -1);

                    break;
                }
                case 8: {
                    // waitingForTimer stays true for mode milliseconds; mode is a duration here,
                    // not a screen state.
                    MainCanvas.waitingForTimer = true;
                    Thread.sleep(this.mode);
                    MainCanvas.waitingForTimer = false;
                    break;
                }
                case 10: {
                    try {
                        // Starts the shared player and sets volume 40 on the 0 to 100 scale of
                        // VolumeControl; failure to get or set the volume is ignored and playback
                        // keeps its current level.
                        MainCanvas.musicPlayer.start();
                        try {
                            VolumeControl vc = (VolumeControl) MainCanvas.musicPlayer.getControl("VolumeControl");
                            if (vc != null) {
                                vc.setLevel(40);
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception startError) {
                        // If starting fails, the player is closed and rebuilt by startMusic, then
                        // started once more; a MediaException on that retry is ignored and music
                        // stays off.
                        MainCanvas.musicPlayer.close();
                        System.gc();
                        this.canvas.startMusic();
                        try {
                            MainCanvas.musicPlayer.start();
                            VolumeControl vc = (VolumeControl) MainCanvas.musicPlayer.getControl("VolumeControl");
                            if (vc != null) {
                                vc.setLevel(40);
                            }
                        } catch (MediaException e) {
                        }
                    }
                    break;
                }
                case 11: {
                    try {
                        // Stop errors are ignored, so this has no visible effect when the player
                        // cannot be stopped.
                        MainCanvas.musicPlayer.stop();
                    } catch (Exception e) {}
                    break;
                }
                case 13: {
                    // Busy-waits until inMenuTransition becomes true, repainting and printing a
                    // line on each pass unless help is visible; there is no sleep, and
                    // Thread.yield lets other threads run between passes. The flag is reset at the
                    // end so the next loop of this kind waits again.
                    while (!MainCanvas.inMenuTransition) {
                        if (!MainCanvas.isHelpVisible(this.canvas)) {
                            System.out.println("animate");
                            this.canvas.repaint();
                        }

                        Thread.yield();
                    }
                    MainCanvas.inMenuTransition = false;
                    break;
                }
                case 23: {
                    // Background swaps: 23 shows the menu background, 24 the info screen.
                    MainCanvas.setCurrentBackground(this.canvas, MainCanvas.getMenuBackground(this.canvas));
                    this.canvas.repaint();

                    break;
                }
                case 24: {
                    MainCanvas.setCurrentBackground(this.canvas, MainCanvas.getInfoScreen(this.canvas));
                    this.canvas.repaint();

                    break;
                }
                case 25: {
                    // introDone is cleared before the wait so the blink loop started at the end
                    // runs from a fresh state.
                    MainCanvas.introDone = false;
                    try {
                        // A failed text box load is ignored here.
                        MainCanvas.setTextBox(this.canvas, Image.createImage("/text_box.png"));
                    } catch (Exception e) {}
                    Thread.sleep(2000);
                    // After two seconds the finish screen is shown only if the state is still 88;
                    // any other state ends the job.
                    if (MainCanvas.getScreenState() != 88) {
                        return;
                    }

                    MainCanvas.showLogoText = false;
                    MainCanvas.setScreenState(89);
                    this.canvas.repaint();
                    // serviceRepaints forces the state-89 frame to be drawn before pauseFor
                    // blocks, so the finish screen is on display during the pause.
                    this.canvas.serviceRepaints();
                    this.canvas.pauseFor(2000);
                    // The blink loop then runs until introDone is set.
                    new ScreenThread(this.canvas, 7).start();
                    break;
                }
                case 26: {
                    // key repeat loop: moves the cursor while a key is held
                    System.out.println("watek klawiszy");
                    // Polls about every 50 milliseconds with no exit condition; the thread ends
                    // only at the return after opening the pause menu, the return when the finish
                    // image fails, or an InterruptedException.
                    while (true) {
                        if (MainCanvas.isKeyHeld(this.canvas) && !MainCanvas.isInputLocked(this.canvas)) {
                            // Key acceleration: while a key is held, frameCounter grows by
                            // nextFrameTicks / 8 each pass until it reaches frameDelay, then is
                            // clamped there. The cursor moves frameCounter pixels per pass, so a
                            // held key starts slow and speeds up; it can overshoot frameDelay for
                            // one pass before the clamp.
                            if (MainCanvas.getFrameCounter(this.canvas) < MainCanvas.getFrameDelay(this.canvas)) {
                                MainCanvas.addFrameCounter(this.canvas, MainCanvas.nextFrameTicks(this.canvas) / 8L);
                            } else {
                                MainCanvas.setFrameCounter(this.canvas, MainCanvas.getFrameDelay(this.canvas));
                            }

                            // Keys 1, 3, 7 and 9 move diagonally. Off screen 12 the cursor image
                            // is kept in the 176 by 204 area; on screen 12 the limits are half the
                            // hover image size in from the edges, except inside the rectangle
                            // tested with checkCursorInside near the bottom-left corner.
                            switch (MainCanvas.getLastKey(this.canvas)) {
                                case Canvas.KEY_NUM1: {
                                    MainCanvas.subCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                    MainCanvas.subCursorX(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                    if (MainCanvas.getScreenState() != 12) {
                                        if (MainCanvas.getCursorX(this.canvas) < 0) {
                                            MainCanvas.setCursorX(this.canvas, 0);
                                        }
                                        if (MainCanvas.getCursorY(this.canvas) < 0) {
                                            MainCanvas.setCursorY(this.canvas, 0);
                                        }
                                    } else {
                                        if (MainCanvas.getCursorX(this.canvas) < 0) {
                                            MainCanvas.setCursorX(this.canvas, 0);
                                        }
                                        // Inside the bottom-left rectangle the key switch ends
                                        // early: only the x >= 0 limit applies and no animation
                                        // step is taken.
                                        if (MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1))) {
                                            break;
                                        }

                                        // With menuTimeout above 0, a move not pinned at the
                                        // top-left hover limits advances the animation frame by 1
                                        // and the anim counter.
                                        if (MainCanvas.getMenuTimeout(this.canvas) > 0 && (MainCanvas.getCursorX(this.canvas) > MainCanvas.getCursorHover(this.canvas).getWidth() >> 1 || MainCanvas.getCursorY(this.canvas) > MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.addAnimFrame(this.canvas, 1);
                                            MainCanvas.nextAnimCounter(this.canvas);
                                        }

                                        if (MainCanvas.getCursorX(this.canvas) < MainCanvas.getCursorHover(this.canvas).getWidth() >> 1) {
                                            MainCanvas.setCursorX(this.canvas, MainCanvas.getCursorHover(this.canvas).getWidth() >> 1);
                                        }
                                        if (MainCanvas.getCursorY(this.canvas) < MainCanvas.getCursorHover(this.canvas).getHeight() >> 1) {
                                            MainCanvas.setCursorY(this.canvas, MainCanvas.getCursorHover(this.canvas).getHeight() >> 1);
                                        }
                                    }
                                    break;
                                }
                                case Canvas.KEY_NUM3: {
                                    if (MainCanvas.getScreenState() != 12) {
                                        MainCanvas.addCursorX(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        MainCanvas.subCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        // The right limit for the cursor image is 176 minus its
                                        // full width; a 16-pixel-wide image stops at x 160.
                                        if (MainCanvas.getCursorX(this.canvas) > 176 - MainCanvas.getCursorImage(this.canvas).getWidth()) {
                                            MainCanvas.setCursorX(this.canvas, 176 - MainCanvas.getCursorImage(this.canvas).getWidth());
                                        }
                                        if (MainCanvas.getCursorY(this.canvas) < 0) {
                                            MainCanvas.setCursorY(this.canvas, 0);
                                        }
                                    } else {
                                        MainCanvas.subCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        MainCanvas.addCursorX(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        if (MainCanvas.getCursorX(this.canvas) > 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1)) {
                                            MainCanvas.setCursorX(this.canvas, 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1));
                                        }
                                        if (MainCanvas.getCursorY(this.canvas) < MainCanvas.getCursorHover(this.canvas).getHeight() >> 1) {
                                            MainCanvas.setCursorY(this.canvas, MainCanvas.getCursorHover(this.canvas).getHeight() >> 1);
                                        }
                                        if (MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1))) {
                                            break;
                                        }
                                        // Key 3 steps the animation frame back by 2 when the
                                        // cursor is not pinned at the top-right hover corner.
                                        if (MainCanvas.getMenuTimeout(this.canvas) > 0 && (MainCanvas.getCursorX(this.canvas) != 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1) || MainCanvas.getCursorY(this.canvas) != MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.subAnimFrame(this.canvas, 2);
                                            MainCanvas.nextAnimCounter(this.canvas);
                                        }
                                        if (MainCanvas.getCursorX(this.canvas) < MainCanvas.getCursorHover(this.canvas).getWidth() >> 1) {
                                            MainCanvas.setCursorX(this.canvas, MainCanvas.getCursorHover(this.canvas).getWidth() >> 1);
                                        }
                                    }
                                    break;
                                }
                                case Canvas.KEY_NUM7: {
                                    if (MainCanvas.getScreenState() != 12) {
                                        MainCanvas.subCursorX(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        MainCanvas.addCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        if (MainCanvas.getCursorX(this.canvas) < 0) {
                                            MainCanvas.setCursorX(this.canvas, 0);
                                        }
                                        // The bottom limit is 204 minus half the image height; a
                                        // 16-pixel-tall image stops at y 196.
                                        if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1));
                                        }
                                    } else {
                                        // Key 7 tests the rectangle and takes its animation step
                                        // before moving, so the test uses the old position.
                                        if (!MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) && MainCanvas.getMenuTimeout(this.canvas) > 0L) {
                                            MainCanvas.addAnimFrame(this.canvas, 1);
                                            MainCanvas.nextAnimCounter(this.canvas);
                                        }
                                        MainCanvas.addCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        MainCanvas.subCursorX(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        if (MainCanvas.getCursorX(this.canvas) < 0) {
                                            MainCanvas.setCursorX(this.canvas, 0);
                                        }
                                        if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1));
                                        }
                                        // This rectangle test uses half the hover width rather
                                        // than 15 plus half; inside it the cursor-image bottom
                                        // limit applies, elsewhere the hover limits.
                                        if (MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), MainCanvas.getCursorHover(this.canvas).getWidth() >> 1, 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1))) {
                                            if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1)) {
                                                MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1));
                                            }
                                        } else {
                                            if (MainCanvas.getCursorX(this.canvas) < MainCanvas.getCursorHover(this.canvas).getWidth() >> 1) {
                                                MainCanvas.setCursorX(this.canvas, MainCanvas.getCursorHover(this.canvas).getWidth() >> 1);
                                            }
                                            if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                                MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1));
                                            }
                                        }
                                    }
                                    break;
                                }
                                case Canvas.KEY_NUM9: {
                                    MainCanvas.addCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                    MainCanvas.addCursorX(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                    if (MainCanvas.getScreenState() != 12) {
                                        if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1));
                                        }
                                        if (MainCanvas.getCursorX(this.canvas) > 176 - MainCanvas.getCursorImage(this.canvas).getWidth()) {
                                            MainCanvas.setCursorX(this.canvas, 176 - MainCanvas.getCursorImage(this.canvas).getWidth());
                                        }
                                    } else {
                                        // Key 9 advances the frame by one only outside the
                                        // rectangle, with menuTimeout above 0, and while the
                                        // cursor is not already pinned at the bottom-right hover
                                        // corner.
                                        if (!MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) && MainCanvas.getMenuTimeout(this.canvas) > 0L && (MainCanvas.getCursorX(this.canvas) < 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1) || MainCanvas.getCursorY(this.canvas) < 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1))) {
                                            MainCanvas.postIncAnimFrame(this.canvas);
                                            MainCanvas.nextAnimCounter(this.canvas);
                                        }
                                        if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1));
                                        }
                                        if (MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1))) {
                                            if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1)) {
                                                MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1));
                                            }
                                        } else {
                                            if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                                MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1));
                                            }
                                            if (MainCanvas.getCursorX(this.canvas) > 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1)) {
                                                MainCanvas.setCursorX(this.canvas, 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1));
                                            }
                                        }
                                    }
                                    break;
                                }
                            }

                            // Game actions are matched on the same key code after the numeric
                            // switch, giving straight moves and FIRE; on screen 12 each follows
                            // the same hover limits, bottom-left rectangle and animation steps.
                            switch (this.canvas.getGameAction(MainCanvas.getLastKey(this.canvas))) {
                                case Canvas.UP: {
                                    if (MainCanvas.getScreenState() != 12) {
                                        MainCanvas.subCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        if (MainCanvas.getCursorY(this.canvas) < 0) {
                                            MainCanvas.setCursorY(this.canvas, 0);
                                        }
                                    } else {
                                        MainCanvas.subCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                        if (MainCanvas.getCursorY(this.canvas) < MainCanvas.getCursorHover(this.canvas).getHeight() >> 1) {
                                            MainCanvas.setCursorY(this.canvas, MainCanvas.getCursorHover(this.canvas).getHeight() >> 1);
                                        }
                                        if (!MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) && MainCanvas.getMenuTimeout(this.canvas) > 0) {
                                            if (MainCanvas.getCursorY(this.canvas) > MainCanvas.getCursorHover(this.canvas).getHeight() >> 1) {
                                                MainCanvas.postIncAnimFrame(this.canvas);
                                                MainCanvas.nextAnimCounter(this.canvas);
                                            }
                                        }
                                        // Pushes x back to the left hover limit unless the cursor
                                        // is in the bottom-left rectangle, here tested with a
                                        // height of 20.
                                        if (!MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), MainCanvas.getCursorHover(this.canvas).getWidth() >> 1, 20) && MainCanvas.getCursorX(this.canvas) < MainCanvas.getCursorHover(this.canvas).getWidth() >> 1) {
                                            MainCanvas.setCursorX(this.canvas, MainCanvas.getCursorHover(this.canvas).getWidth() >> 1);
                                        }
                                    }
                                    break;
                                }
                                case Canvas.LEFT: {
                                    MainCanvas.subCursorX(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                    if (MainCanvas.getScreenState() == 12) {
                                        if (MainCanvas.getCursorX(this.canvas) < 0) {
                                            MainCanvas.setCursorX(this.canvas, 0);
                                        }
                                        if (MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 20)) {
                                            if (MainCanvas.getCursorX(this.canvas) < 0) {
                                                MainCanvas.setCursorX(this.canvas, 0);
                                            }
                                        } else {
                                            // LEFT steps the animation only while the cursor is
                                            // still right of the left hover limit.
                                            if (MainCanvas.getMenuTimeout(this.canvas) > 0L && MainCanvas.getCursorX(this.canvas) > MainCanvas.getCursorHover(this.canvas).getWidth() >> 1) {
                                                MainCanvas.postIncAnimFrame(this.canvas);
                                                MainCanvas.nextAnimCounter(this.canvas);
                                            }
                                            if (MainCanvas.getCursorX(this.canvas) < MainCanvas.getCursorHover(this.canvas).getWidth() >> 1) {
                                                MainCanvas.setCursorX(this.canvas, MainCanvas.getCursorHover(this.canvas).getWidth() >> 1);
                                            }
                                        }
                                    } else if (MainCanvas.getCursorX(this.canvas) < 0) {
                                        MainCanvas.setCursorX(this.canvas, 0);
                                    }
                                    break;
                                }
                                case Canvas.RIGHT: {
                                    MainCanvas.addCursorX(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                    if (MainCanvas.getScreenState() == 12) {
                                        if (!MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1))) {
                                            if (MainCanvas.getMenuTimeout(this.canvas) > 0L && MainCanvas.getCursorX(this.canvas) < 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1)) {
                                                // RIGHT is the straight move that steps the frame
                                                // back, by one.
                                                MainCanvas.postDecAnimFrame(this.canvas);
                                                MainCanvas.nextAnimCounter(this.canvas);
                                            }
                                            if (MainCanvas.getCursorX(this.canvas) > 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1)) {
                                                MainCanvas.setCursorX(this.canvas, 176 - (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1));
                                            }
                                            if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                                MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1));
                                            }
                                        }
                                    } else if (MainCanvas.getCursorX(this.canvas) > 176 - MainCanvas.getCursorImage(this.canvas).getWidth()) {
                                        MainCanvas.setCursorX(this.canvas, 176 - MainCanvas.getCursorImage(this.canvas).getWidth());
                                    }
                                    break;
                                }
                                case Canvas.DOWN: {
                                    MainCanvas.addCursorY(this.canvas, MainCanvas.getFrameCounter(this.canvas));
                                    if (MainCanvas.getScreenState() != 12) {
                                        if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1));
                                        }
                                    } else if (!MainCanvas.checkCursorInside(this.canvas, 0, 189 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getWidth() >> 1), 15 + (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1))) {
                                        if (MainCanvas.getMenuTimeout(this.canvas) > 0L && MainCanvas.getCursorY(this.canvas) < 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.postIncAnimFrame(this.canvas);
                                            MainCanvas.nextAnimCounter(this.canvas);
                                        }
                                        if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1)) {
                                            MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorHover(this.canvas).getHeight() >> 1));
                                        }
                                    } else if (MainCanvas.getCursorY(this.canvas) > 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1)) {
                                        MainCanvas.setCursorY(this.canvas, 204 - (MainCanvas.getCursorImage(this.canvas).getHeight() >> 1));
                                    }
                                    break;
                                }
                                case Canvas.FIRE: {
                                    // FIRE near the centre on screen 11 starts the game screen.
                                    if (MainCanvas.isCursorNearCenterOf(this.canvas) && MainCanvas.getScreenState() == 11) {
                                        // The state is -1 during the image swap and becomes 12
                                        // only after the game images are loaded and the cursor is
                                        // centred.
                                        MainCanvas.setScreenState(-1);

                                        // Menu, splash and text images are dropped and the
                                        // collector run before the game images load, so both sets
                                        // are not held at once.
                                        MainCanvas.setMenuBuffer(this.canvas, null);

                                        MainCanvas.setInfoScreen(this.canvas, null);
                                        MainCanvas.setIconsImage(this.canvas, null);
                                        MainCanvas.setSplashImage(this.canvas, null);
                                        MainCanvas.setLogoImage(this.canvas, null);
                                        MainCanvas.setTextResource(this.canvas, null);

                                        MainCanvas.setCurrentBackground(this.canvas, null);
                                        MainCanvas.setCurrentImage(this.canvas, null);
                                        System.gc();

                                        MainCanvas.setAnimFrame(this.canvas, 0);
                                        try {
                                            MainCanvas.setMenuBackground(this.canvas, Image.createImage("/body.png"));
                                            MainCanvas.setCursorHover(this.canvas, Image.createImage("/hand.png"));
                                            // Loads b1.png, b2.png and so on into each empty slot
                                            // of the frame array, keeping frames already loaded;
                                            // progress goes 0 then 100 per frame. A load error
                                            // shows a message but the game start carries on.
                                            for (int frame = 0; frame < MainCanvas.getMenuFrames(this.canvas).length; frame++) {
                                                MainCanvas.setProgress(this.canvas, 0);
                                                if (MainCanvas.getMenuFrames(this.canvas)[frame] == null) {
                                                    MainCanvas.getMenuFrames(this.canvas)[frame] = Image.createImage("/b" + (frame + 1) + ".png");
                                                }

                                                MainCanvas.setProgress(this.canvas, 100);
                                            }
                                            MainCanvas.setAnimFrame(this.canvas, 0);
                                        } catch (IOException loadError) {
                                            MainCanvas.showMessage(this.canvas, "Can't start game: " + loadError.getMessage());
                                        }
                                        

                                        // 88, 102 is the middle of the 176 by 204 area.
                                        MainCanvas.setCursorX(this.canvas, 88);
                                        MainCanvas.setCursorY(this.canvas, 102);

                                        // Swaps the background to the menu background just loaded,
                                        // then starts the 20-second countdown on its own thread.
                                        new ScreenThread(this.canvas, 23).start();
                                        MainCanvas.setScreenState(12);
                                        this.canvas.remainingSeconds = 20;

                                        new ScreenThread(this.canvas, 28).start();

                                        // lastKey 0 means the switches above match no key on the
                                        // next pass until a new key is recorded.
                                        MainCanvas.setAnimCounter(this.canvas, 0);
                                        MainCanvas.setLastKey(this.canvas, 0);

                                        // Leaves only the game-action switch; the repaint below
                                        // still runs.
                                        break;
                                    }
                                    // Back: pauseRequested holds the countdown, icons and arrows
                                    // freed at game start are reloaded if missing, and the pause
                                    // menu opens. The return ends this key thread.
                                    if (MainCanvas.isCursorOnBackOf(this.canvas)) {
                                        this.canvas.pauseRequested = true;
                                        try {
                                            System.gc();
                                            if (MainCanvas.getIconsImage(this.canvas) == null) {
                                                MainCanvas.setIconsImage(this.canvas, Image.createImage("/icons_menu.png"));
                                            }
                                            if (MainCanvas.getScrollArrow(this.canvas) == null) {
                                                MainCanvas.setScrollArrow(this.canvas, Image.createImage("/arrows.png"));
                                            }
                                        } catch (IOException ioError) {
                                            MainCanvas.showMessage(this.canvas, "Can't load menu icon " + ioError.getMessage());
                                        }
                                        

                                        MainCanvas.openPauseMenu(this.canvas, true);
                                        return;
                                    }
                                    // Any other FIRE on screen 12 adds 2 animation frames.
                                    if (MainCanvas.getScreenState() == 12) {
                                        MainCanvas.addAnimFrame(this.canvas, 2);
                                        MainCanvas.nextAnimCounter(this.canvas);
                                    }
                                    // After any FIRE, lastKey is 0, so the numeric and game-action
                                    // switches match nothing until a new key is recorded.
                                    MainCanvas.setLastKey(this.canvas, 0);
                                }
                            }

                            // Screen 89 is not repainted from this loop.
                            if (MainCanvas.getScreenState() != 89) {
                                this.canvas.repaint();
                            }
                        }

                        // End of play: once the countdown reaches 0 on screen 12, game images are
                        // dropped, all but the first four animation frames, and the finish text
                        // box is loaded; a load failure shows a message and ends the job.
                        if (MainCanvas.getScreenState() == 12 && this.canvas.remainingSeconds <= 0) {
                            try {
                                MainCanvas.setScreenState(-1);

                                MainCanvas.setMenuBackground(this.canvas, null);
                                MainCanvas.setCursorHover(this.canvas, null);

                                for (int g = 4; g < MainCanvas.getMenuFrames(this.canvas).length; g++) {
                                    MainCanvas.getMenuFrames(this.canvas)[g] = null;
                                }
                                System.gc();
                                MainCanvas.setTextBox(this.canvas, Image.createImage("/text_box.png"));
                            } catch (Exception e) {
                                MainCanvas.showMessage(this.canvas, "Can't load image: " + e.getMessage());
                                return;
                            }

                            // animCounter picks the finish text: below 129 the first line, above
                            // 145 the third, 129 to 145 inclusive the middle one.
                            if (MainCanvas.getAnimCounter(this.canvas) < 129) {
                                // Wrap width is logoTextWidth percent of 176 minus half the arrow
                                // width; for 80 percent and a 10-pixel arrow, 140 - 5 = 135
                                // pixels.
                                MainCanvas.setInfoLines(this.canvas, BitmapFont.wrapText(MainCanvas.getFinishLines()[0], 176 * MainCanvas.getLogoTextWidth(this.canvas) / 100 - MainCanvas.getScrollArrow(this.canvas).getWidth() / 2, MainCanvas.getBoldFont(this.canvas)));
                            } else if (MainCanvas.getAnimCounter(this.canvas) > 145) {
                                MainCanvas.setInfoLines(this.canvas, BitmapFont.wrapText(MainCanvas.getFinishLines()[2], 176 * MainCanvas.getLogoTextWidth(this.canvas) / 100 - MainCanvas.getScrollArrow(this.canvas).getWidth() / 2, MainCanvas.getBoldFont(this.canvas)));
                            } else {
                                MainCanvas.setInfoLines(this.canvas, BitmapFont.wrapText(MainCanvas.getFinishLines()[1], 176 * MainCanvas.getLogoTextWidth(this.canvas) / 100 - MainCanvas.getScrollArrow(this.canvas).getWidth() / 2, MainCanvas.getBoldFont(this.canvas)));
                            }
                            MainCanvas.setCurrentBackground(this.canvas, MainCanvas.getTextBox(this.canvas));
                            // As in case 25, the finish frame is forced out with serviceRepaints
                            // before the pause, which is 4 seconds with music on and 2 without;
                            // the blink loop starts afterwards.
                            MainCanvas.setScreenState(89);
                            this.canvas.repaint();
                            this.canvas.serviceRepaints();
                            if (MainCanvas.musicOn) {
                                this.canvas.pauseFor(4000);
                            } else {
                                this.canvas.pauseFor(2000);
                            }
                            new ScreenThread(this.canvas, 7).start();
                        }
                        // After the finish screen the state is 89, so the end-of-play check fails
                        // and the loop goes on polling keys.
                        Thread.sleep(50);
                    }

                }
                case 28: {
                    System.out.println("start countdown");
                    // Counts remainingSeconds down once per second; while pauseRequested is set
                    // the loop keeps running but the count holds. From 20 it takes about 20
                    // unpaused seconds, and the loop ends on the pass after the count reaches 0.
                    while (this.canvas.remainingSeconds > 0) {
                        if (!this.canvas.pauseRequested) {
                            this.canvas.remainingSeconds -= 1;
                        }
                        Thread.sleep(1000);
                    }

                    break;
                }
                case 99: {
                    // Exit: slides the panel shut, waits half a second, then asks the current
                    // MIDlet to destroy itself, passing false, which lets the MIDlet refuse.
                    closePanel();
                    Thread.sleep(500);

                    Main.currentMidlet.destroyApp(false);
                }
            }


        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Grows the slide offset toward slideTarget, never past it. Each frame adds
     * slideTarget/openingSpeed, or the minimum speed if that is larger. For example, target 120,
     * speed 8 and minimum 4 give 15 per frame, done in 8 frames.
     */
    private void openPanel() throws InterruptedException {
        // Does nothing if the offset already meets or passes slideTarget.
        while (MainCanvas.getSlideOffset(this.canvas) < this.canvas.slideTarget) {
            int i = this.canvas.slideTarget / MainCanvas.getAnimOpeningSpeed();
            MainCanvas.addSlideOffset(this.canvas, Math.max(i, MainCanvas.getAnimOpeningMinSpeed()));
            // The clamp stops the last step from landing past the target, so the loop ends with
            // the offset exactly at slideTarget.
            MainCanvas.setSlideOffset(this.canvas, Math.min(MainCanvas.getSlideOffset(this.canvas), this.canvas.slideTarget));

            this.canvas.repaint();

            Thread.sleep(MainCanvas.getAnimBaseInterval());
        }
    }

    /**
     * Shrinks the slide offset down to 1, not 0. Each frame removes a fixed step of the starting
     * offset divided by the closing speed. If slideTarget is negative it first takes the current
     * offset.
     */
    private void closePanel() throws InterruptedException {
        if (this.canvas.slideTarget < 0) {
            this.canvas.slideTarget = MainCanvas.getSlideOffset(this.canvas);
        }
        // The step is fixed from the starting offset: offset 120 with closing speed 6 gives 20 per
        // frame, so 100, 80, 60, 40, 20, then 0 clamped to 1, six frames.
        this.canvas.slideStart = MainCanvas.getSlideOffset(this.canvas);
        while (MainCanvas.getSlideOffset(this.canvas) > 1) {
            int i = this.canvas.slideStart / MainCanvas.getAnimClosingSpeed();
            MainCanvas.subSlideOffset(this.canvas, i);
            // The clamp at 1 is what lets the loop condition end it.
            MainCanvas.setSlideOffset(this.canvas, Math.max(MainCanvas.getSlideOffset(this.canvas), 1));

            this.canvas.repaint();

            Thread.sleep(MainCanvas.getAnimBaseInterval());
        }
    }
}
