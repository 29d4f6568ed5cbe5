/*
 * Draws a side-scrolling stage background in layers on a 240 by 360 screen, using per-stage tables
 * and images loaded from /map/<id>/. loadMap chooses a loader by stage number, and that loader
 * fills some of the layer image fields and leaves the others null. It then lays mid-layer segments
 * end to end to fix the stage width and scatters fire sprites along it. drawBack paints the back,
 * far, cloud, mid, ground, tent and rear-fire layers in that order, and drawFront paints the close
 * layer and front fires over them. All state is static and shared, so loadMap must run before any
 * draw, while update advances the counter that picks animation frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
	/**
	 * Per-stage tables indexed by stage number 0..20; this one gives the resource directory
	 * number, so several stages share one image set (stages 1 and 2 both read /map/1/).
	 */
	static short[] mapIds = {0, 1, 1, 2, 2, 3, 3, 4, 5, 5, 1, 1, 3, 3, 2, 2, 4, 4, 5, 5, 5};
    /**
     * Mid-image count for the loaders that read it (stage 0, back-layer and ground loaders); the
     * close, cloud and fire loaders load 3 mid images regardless of this table.
     */
    private static short[] tileImageCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Number of mid-layer segments placed end to end, which fixes the stage length: 6 segments 240
     * pixels wide give 1440.
     */
    private static short[] midLayerCounts = {1, 6, 1, 6, 6, 6, 1, 1, 6, 1, 6, 6, 6, 6, 6, 1, 6, 1, 6, 6, 1};
    /**
     * Two entries per stage, read by bandTop at 2*stage and bandHeight at 2*stage+1; stage 7 gives
     * 177 and 110.
     */
    private static short[] mapBounds = {210, 110, 210, 110, 210, 110, 210, 110, 210, 110, 210, 100, 210, 100, 177, 110, 210, 110, 210, 110, 210, 110, 210, 110, 210, 100, 210, 100, 210, 110, 210, 110, 177, 110, 177, 110, 210, 110, 210, 110, 210, 110};
    private static Image[] midLayerImages;
    private static Image[] farLayerImages;
    private static Image[] backLayerImages;
    private static Image groundImage;
    private static Image tentImage;
    private static Image closeImage;
    private static Image[] cloudImages;
    private static Image[] fireImages;
    /**
     * Parallel to firePositions: which fire image each fire uses.
     */
    private static int[] fireImageIndices;
    // Non-negative positions are drawn behind the actors, negative ones in the close layer
    private static int[] firePositions;
    /**
     * Image index and world x of each mid-layer segment, filled by placeMidLayers.
     */
    private static int[] midLayerImageIndices;
    private static int[] midLayerPositions;
    /**
     * Accumulated far-layer scroll, moved 2 pixels per frame in the camera's direction and clamped
     * at 0, so it ignores camera speed.
     */
    private static int farOffset;
    /**
     * Per cloud, pixels travelled leftward from the right screen edge; the cloud's screen x is 240
     * minus this value.
     */
    private static int[] cloudPositions;
    /**
     * Stage width in world pixels: the summed widths of the mid-layer segments.
     */
    private static int mapLength;
    private static int mapIndex;
    /**
     * Animation counter in 0..1000, advanced by update.
     */
    private static int frameCounter;

    public static int mapWidth() {
        return mapLength;
    }

    /**
     * Replaces the current stage; stage must be 0..20, because the tables hold 21 entries and a
     * stage with no case leaves midLayerImages null, so placeMidLayers would throw.
     */
    public static void loadMap(int stage) {
        mapIndex = stage;
        // placeMidLayers accumulates mapLength from zero, so without this reset the old stage's
        // width would be added in.
        mapLength = 0;
        midLayerImageIndices = null;
        midLayerPositions = null;
        farOffset = 0;
        midLayerImages = null;
        farLayerImages = null;
        backLayerImages = null;
        groundImage = null;
        tentImage = null;
        closeImage = null;
        cloudImages = null;
        fireImages = null;
        fireImageIndices = null;
        firePositions = null;
        // Every old image reference is dropped before the collector runs, so the previous stage's
        // images can be reclaimed before the new ones load.
        System.gc();
        // Stage groups share loaders; only stage 0 loads the tent, together with a far layer.
        switch (mapIndex) {
            case 0: {
                midLayerImages = new Image[MapRenderer.tileImageCounts[MapRenderer.mapIndex]];
                for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
                    MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
                }
                MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
                MapRenderer.farLayerImages = new Image[1];
                MapRenderer.farLayerImages[0] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/far0.png").toString());
                MapRenderer.tentImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/tent.png").toString());
                break;
            }
            case 1:
            case 2: {
                MapRenderer.loadBackLayerMap();
                break;
            }
            case 3:
            case 4: {
                MapRenderer.loadGroundMap();
                break;
            }
            case 5:
            case 6: {
                MapRenderer.loadCloseMap();
                break;
            }
            case 7: {
                MapRenderer.loadCloudMap();
                break;
            }
            case 8:
            case 9: {
                MapRenderer.loadFireMap();
                break;
            }
            case 10:
            case 11: {
                MapRenderer.loadBackLayerMap();
                break;
            }
            case 12:
            case 13: {
                MapRenderer.loadCloseMap();
                break;
            }
            case 14:
            case 15: {
                MapRenderer.loadGroundMap();
                break;
            }
            case 16:
            case 17: {
                MapRenderer.loadCloudMap();
                break;
            }
            case 18:
            case 19:
            case 20: {
                MapRenderer.loadFireMap();
                break;
            }
        }
        // Order matters: segment widths come from the images loaded above, and the fire count
        // depends on the mapLength this call produces.
        MapRenderer.placeMidLayers();
        MapRenderer.placeFireImages();
    }

    private static void placeMidLayers() {
        if (MapRenderer.midLayerImages.length <= 0) {
            return;
        }
        MapRenderer.midLayerImageIndices = new int[MapRenderer.midLayerCounts[MapRenderer.mapIndex]];
        MapRenderer.midLayerPositions = new int[MapRenderer.midLayerCounts[MapRenderer.mapIndex]];
        for (int i = 0; i < MapRenderer.midLayerImageIndices.length; ++i) {
            // The random result indexes midLayerImages, so it must lie in 0..length-1.
            MapRenderer.midLayerImageIndices[i] = GameUtil.randomInt(MapRenderer.midLayerImages.length);
            // Each segment starts where the previous one ended: with widths of 240 the positions
            // run 0, 240, 480 and mapLength ends as their sum.
            MapRenderer.midLayerPositions[i] = mapLength;
            MapRenderer.mapLength += MapRenderer.midLayerImages[MapRenderer.midLayerImageIndices[i]].getWidth();
            System.out.println(new StringBuffer().append("midLayerImageIndex[").append(i).append("]:").append(MapRenderer.midLayerImageIndices[i]).append("    midLayerImagePos[").append(i).append("]:").append(MapRenderer.midLayerPositions[i]).toString());
        }
        System.out.println(new StringBuffer().append("mapLen:").append(mapLength).toString());
    }

    /**
     * Does nothing unless the fire loader ran; otherwise builds the fire list from the stage
     * width.
     */
    private static void placeFireImages() {
        if (fireImages == null) {
            return;
        }
        int fireW = 0;
        // The loop leaves fireW as the larger width of the last two fire images; with the two
        // images loaded by loadFireMap, that is the wider of both.
        for (int i = 0; i < fireImages.length; ++i) {
            if (i + 1 < fireImages.length) {
                fireW = Math.max(fireImages[i].getWidth(), fireImages[i + 1].getWidth());
            }
        }
        // At least 5 fires; the random bound is how many of the widest fire fit across the stage,
        // so 1440 / 48 gives 30.
        int count = Math.max(5, GameUtil.randomInt(mapLength / fireW));
        MapRenderer.firePositions = new int[count];
        MapRenderer.fireImageIndices = new int[count];
        int x = 0;
        for (int i = 0; i < count; ++i) {
            MapRenderer.fireImageIndices[i] = GameUtil.randomInt(MapRenderer.fireImages.length);
            // About half the fires go in front: the position is stored as -x - 1 so that x = 0
            // still reads negative (-1), and drawFront undoes it with abs(p) - 1, turning -97 back
            // into 96.
            if (GameUtil.randomInt(100) < 50) {
                MapRenderer.firePositions[i] = x;
            } else {
                MapRenderer.firePositions[i] = -x - 1;
            }
            // The cursor moves on by the chosen fire's width times a random factor, so each fire's
            // start depends on the image picked for the one before it.
            x += MapRenderer.fireImages[MapRenderer.fireImageIndices[i]].getWidth() * (1 + GameUtil.randomInt(3));
            System.out.println(new StringBuffer().append("fireImageIndex[").append(i).append("]=").append(MapRenderer.fireImageIndices[i]).append(",fireImagePos[").append(i).append("]=").append(MapRenderer.firePositions[i]).toString());
        }
    }

    /**
     * Loads the mid images, the ground and a single back-layer image that drawBack tiles at camera
     * speed.
     */
    private static void loadBackLayerMap() {
        midLayerImages = new Image[MapRenderer.tileImageCounts[MapRenderer.mapIndex]];
        for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
            MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
        }
        MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
        MapRenderer.backLayerImages = new Image[1];
        MapRenderer.backLayerImages[0] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/back0.png").toString());
    }

    /**
     * Loads only the mid images and ground, so these stages draw no back, far, close, cloud, fire
     * or tent layer.
     */
    private static void loadGroundMap() {
        midLayerImages = new Image[MapRenderer.tileImageCounts[MapRenderer.mapIndex]];
        for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
            MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
        }
        MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
    }

    /**
     * Loads three mid images plus the ground and the close image that drawFront tiles over the
     * actors.
     */
    private static void loadCloseMap() {
        midLayerImages = new Image[3];
        for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
            MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
        }
        MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
        MapRenderer.closeImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/close.png").toString());
    }

    /**
     * Adds a far layer and three cloud images; the fresh cloudPositions array starts at zero, so
     * each cloud first appears at the right screen edge.
     */
    private static void loadCloudMap() {
        midLayerImages = new Image[3];
        for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
            MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
        }
        MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
        MapRenderer.farLayerImages = new Image[1];
        MapRenderer.farLayerImages[0] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/far0.png").toString());
        MapRenderer.cloudImages = new Image[3];
        MapRenderer.cloudPositions = new int[MapRenderer.cloudImages.length];
        for (int i = 0; i < MapRenderer.cloudImages.length; ++i) {
            MapRenderer.cloudImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/cloud").append(i).append(".png").toString());
        }
    }

    /**
     * Adds a far layer and two fire images, each holding three animation frames stacked
     * vertically, as drawBack and drawFront read them.
     */
    private static void loadFireMap() {
        midLayerImages = new Image[3];
        for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
            MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
        }
        MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
        MapRenderer.farLayerImages = new Image[1];
        MapRenderer.farLayerImages[0] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/far0.png").toString());
        MapRenderer.fireImages = new Image[2];
        for (int i = 0; i < MapRenderer.fireImages.length; ++i) {
            MapRenderer.fireImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/fire").append(i).append(".png").toString());
        }
    }

    /**
     * Called once per frame; the counter runs from 1000 back to 0 and is read modulo 3 for fire
     * frames and modulo the back-layer count.
     */
    public static void update() {
        if (++frameCounter > 1000) {
            frameCounter = 0;
        }
    }

    /**
     * Paints every layer behind the actors from back to front; part records how far drawing got,
     * so a RuntimeException prints that layer's number and skips the rest of the frame.
     */
    public static void drawBack(final Graphics g) {
        int part = 0;
        try {
            if (MapRenderer.backLayerImages != null) {
                // With one back image, frame is always 0.
                final int frame = frameCounter % MapRenderer.backLayerImages.length;
                // This clip matches the back image's size, not the screen's.
                g.setClip(0, 0, MapRenderer.backLayerImages[frame].getWidth(), MapRenderer.backLayerImages[frame].getHeight());
                // Two copies one width apart, centred on x 120 and shifted left by cameraX modulo
                // width, so the layer scrolls with the camera and wraps without a gap.
                final int offset = GameCanvas.cameraX % MapRenderer.backLayerImages[frame].getWidth();
                g.drawImage(MapRenderer.backLayerImages[frame], 120 - offset, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(MapRenderer.backLayerImages[frame], 120 - offset + MapRenderer.backLayerImages[frame].getWidth(), 0, Graphics.HCENTER | Graphics.TOP);
            }
            part = 1;
            int drift = 0;
            if (MapRenderer.farLayerImages != null) {
                g.setClip(0, 0, 240, 360);
                final int width = MapRenderer.farLayerImages[0].getWidth();
                int tiles;
                // tiles*width must reach 240 + width so the row still covers the screen after a
                // shift of up to width-1: width 100 gives 3, then 4 because 300-240 < 100, while
                // width 80 stays at 4 because 320-240 is not below 80.
                if ((tiles = 240 / width + 1) * width - 240 < width) {
                    ++tiles;
                }
                // The far layer moves a fixed 2 pixels a frame with the camera's direction rather
                // than its speed; the same drift is added to cloud motion.
                if (GameCanvas.cameraDx > 0) {
                    drift = 2;
                } else if (GameCanvas.cameraDx < 0) {
                    drift = -2;
                }
                MapRenderer.farOffset += drift;
                // Clamping keeps farOffset non-negative, so the modulo below stays in 0..width-1
                // and the first tile never starts right of x 0.
                if (MapRenderer.farOffset <= 0) {
                    MapRenderer.farOffset = 0;
                }
                final int offset = MapRenderer.farOffset % width;
                for (int i = tiles - 1; i >= 0; --i) {
                    g.drawImage(MapRenderer.farLayerImages[0], i * width - offset, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (MapRenderer.cloudImages != null) {
                for (int i = 0; i < MapRenderer.cloudImages.length; ++i) {
                    final int width = MapRenderer.cloudImages[i].getWidth();
                    // Cloud i moves i+1 pixels a frame plus drift, so higher-numbered clouds drift
                    // faster; past width+240 a cloud has left the screen on the left and restarts
                    // at 0.
                    MapRenderer.cloudPositions[i] += i + 1 + drift;
                    if (MapRenderer.cloudPositions[i] > width + 240) {
                        MapRenderer.cloudPositions[i] = 0;
                    }
                    // cameraX cancels out, giving screen x = 240 - position: position 0 puts a
                    // cloud just off the right edge and 240+width puts it just past the left.
                    final int cloudX = GameCanvas.cameraX + 240 + width - MapRenderer.cloudPositions[i];
                    g.drawImage(MapRenderer.cloudImages[i], cloudX - width - GameCanvas.cameraX, 20 + i * 20, Graphics.TOP | Graphics.LEFT);
                }
            }
            part = 2;
            g.setClip(0, 0, 240, 360);
            if (MapRenderer.midLayerImages != null) {
                // Segments use world x; each one passes isInView before it is drawn at x -
                // cameraX, raised by shakeOffset.
                for (int i = 0; i < MapRenderer.midLayerImageIndices.length; ++i) {
                    final int x = MapRenderer.midLayerPositions[i];
                    if (MapRenderer.isInView(x, 0, MapRenderer.midLayerImages[MapRenderer.midLayerImageIndices[i]].getWidth(), MapRenderer.midLayerImages[MapRenderer.midLayerImageIndices[i]].getHeight())) {
                        g.drawImage(MapRenderer.midLayerImages[MapRenderer.midLayerImageIndices[i]], x - GameCanvas.cameraX, -GameCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            part = 3;
            g.setClip(0, 0, 240, 360);
            // The ground uses the far layer's tile-count rule but scrolls 1:1 with cameraX and is
            // anchored to the screen bottom.
            final int width = MapRenderer.groundImage.getWidth();
            final int height = MapRenderer.groundImage.getHeight();
            int tiles;
            if ((tiles = 240 / width + 1) * width - 240 < width) {
                ++tiles;
            }
            final int offset = GameCanvas.cameraX % width;
            for (int i = tiles - 1; i >= 0; --i) {
                g.drawImage(MapRenderer.groundImage, i * width - offset, 360 - GameCanvas.shakeOffset, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (MapRenderer.tentImage != null) {
                final int tentW = MapRenderer.tentImage.getWidth();
                final int tentH = MapRenderer.tentImage.getHeight();
                // The tent stands at the right end of the stage, on top of the ground strip.
                final int tentX = MapRenderer.mapLength - tentW;
                final int tentY = 360 - height - tentH;
                if (MapRenderer.isInView(tentX, tentY, tentW, tentH)) {
                    // The clip is narrowed to the sprite and then restored to the full screen so
                    // later layers aren't cut off.
                    g.setClip(tentX - GameCanvas.cameraX, tentY - GameCanvas.shakeOffset, tentW, tentH);
                    g.drawImage(MapRenderer.tentImage, tentX - GameCanvas.cameraX, tentY - GameCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 240, 360);
                }
            }
            if (MapRenderer.fireImages != null) {
                for (int i = 0; i < MapRenderer.fireImageIndices.length; ++i) {
                    if (MapRenderer.firePositions[i] >= 0) {
                        final int kind = MapRenderer.fireImageIndices[i];
                        final int fireW = MapRenderer.fireImages[kind].getWidth();
                        // Each fire image stacks three frames vertically, so one frame is a third
                        // of its height.
                        final int fireH = MapRenderer.fireImages[kind].getHeight() / 3;
                        final int fireX = MapRenderer.firePositions[i];
                        // Rear fires sit 5 pixels above the top of the ground.
                        final int fireY = 360 - height - fireH - 5;
                        if (MapRenderer.isInView(fireX, fireY, fireW, fireH)) {
                            g.setClip(fireX - GameCanvas.cameraX, fireY - GameCanvas.shakeOffset, fireW, fireH);
                            // Raising the image by frame*fireH puts that frame inside the clip:
                            // fireH 30 and frameCounter 7 give frame 1, drawn 30 higher, showing
                            // rows 30 to 59.
                            g.drawImage(MapRenderer.fireImages[kind], fireX - GameCanvas.cameraX, fireY - frameCounter % 3 * fireH - GameCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, 240, 360);
                        }
                    }
                }
            }
        }
        catch (RuntimeException ex) {
            // The part reached is printed and the rest of this frame's back layers is skipped.
            System.out.println(new StringBuffer().append("debug:").append(part).toString());
            ex.printStackTrace();
            return;
        }
        part = 4;
    }

    /**
     * Paints the layers that overlap the actors, so it runs after they are drawn: first the close
     * image, tiled from the top and scrolled 1:1 with the camera, then the fires stored with
     * negative positions.
     */
    public static void drawFront(final Graphics g) {
        g.setClip(0, 0, 240, 360);
        if (MapRenderer.closeImage != null) {
            final int width = MapRenderer.closeImage.getWidth();
            int tiles;
            if ((tiles = 240 / width + 1) * width - 240 < width) {
                ++tiles;
            }
            final int offset = GameCanvas.cameraX % width;
            for (int i = tiles - 1; i >= 0; --i) {
                g.drawImage(MapRenderer.closeImage, i * width - offset, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (MapRenderer.fireImages != null) {
            for (int i = 0; i < MapRenderer.fireImageIndices.length; ++i) {
                if (MapRenderer.firePositions[i] < 0) {
                    final int kind = MapRenderer.fireImageIndices[i];
                    final int fireW = MapRenderer.fireImages[kind].getWidth();
                    final int fireH = MapRenderer.fireImages[kind].getHeight() / 3;
                    // Decodes the -x - 1 encoding from placeFireImages back to x.
                    final int fireX = Math.abs(MapRenderer.firePositions[i]) - 1;
                    // Front fires stand at the screen bottom, with their lowest 5 pixels below the
                    // edge.
                    final int fireY = 360 - fireH + 5;
                    if (MapRenderer.isInView(fireX, fireY, fireW, fireH)) {
                        g.setClip(fireX - GameCanvas.cameraX, fireY - GameCanvas.shakeOffset, fireW, fireH);
                        g.drawImage(MapRenderer.fireImages[kind], fireX - GameCanvas.cameraX, fireY - frameCounter % 3 * fireH - GameCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 240, 360);
                    }
                }
            }
        }
    }

    /**
     * Even entry of the current stage's pair in mapBounds; stage 0 gives 210.
     */
    public static int bandTop() {
        return MapRenderer.mapBounds[MapRenderer.mapIndex << 1];
    }

    /**
     * Odd entry of the pair: stages 5, 6, 12 and 13 give 100 and all the others give 110.
     */
    public static int bandHeight() {
        return MapRenderer.mapBounds[(MapRenderer.mapIndex << 1) + 1];
    }

    /**
     * Overlap test of a world rectangle against the view, which spans cameraX..cameraX+240 across
     * and shakeOffset..shakeOffset+360 down; touching edges count as visible, so a 50-wide sprite
     * at x 100 passes while cameraX is between -140 and 150.
     */
    private static boolean isInView(final int x, final int y, final int w, final int h) {
        return x + w >= GameCanvas.cameraX && y + h >= GameCanvas.shakeOffset && x <= GameCanvas.cameraX + 240 && y <= GameCanvas.shakeOffset + 360;
    }
}
