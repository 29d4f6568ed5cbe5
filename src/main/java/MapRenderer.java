import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
	static short[] mapIds = {0, 1, 1, 2, 2, 3, 3, 4, 5, 5, 1, 1, 3, 3, 2, 2, 4, 4, 5, 5, 5};
    private static short[] tileImageCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static short[] midLayerCounts = {1, 6, 1, 6, 6, 6, 1, 1, 6, 1, 6, 6, 6, 6, 6, 1, 6, 1, 6, 6, 1};
    private static short[] mapBounds = {210, 110, 210, 110, 210, 110, 210, 110, 210, 110, 210, 100, 210, 100, 177, 110, 210, 110, 210, 110, 210, 110, 210, 110, 210, 100, 210, 100, 210, 110, 210, 110, 177, 110, 177, 110, 210, 110, 210, 110, 210, 110};
    private static Image[] midLayerImages;
    private static Image[] farLayerImages;
    private static Image[] backLayerImages;
    private static Image groundImage;
    private static Image tentImage;
    private static Image closeImage;
    private static Image[] cloudImages;
    private static Image[] fireImages;
    private static int[] fireImageIndices;
    // Non-negative positions are drawn behind the actors, negative ones in the close layer
    private static int[] firePositions;
    private static int[] midLayerImageIndices;
    private static int[] midLayerPositions;
    private static int farOffset;
    private static int[] cloudPositions;
    private static int mapLength;
    private static int mapIndex;
    private static int frameCounter;

    public static int mapWidth() {
        return mapLength;
    }

    public static void loadMap(int n) {
        mapIndex = n;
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
        System.gc();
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
            MapRenderer.midLayerImageIndices[i] = GameUtil.randomInt(MapRenderer.midLayerImages.length);
            MapRenderer.midLayerPositions[i] = mapLength;
            MapRenderer.mapLength += MapRenderer.midLayerImages[MapRenderer.midLayerImageIndices[i]].getWidth();
            System.out.println(new StringBuffer().append("midLayerImageIndex[").append(i).append("]:").append(MapRenderer.midLayerImageIndices[i]).append("    midLayerImagePos[").append(i).append("]:").append(MapRenderer.midLayerPositions[i]).toString());
        }
        System.out.println(new StringBuffer().append("mapLen:").append(mapLength).toString());
    }

    private static void placeFireImages() {
        if (fireImages == null) {
            return;
        }
        int n = 0;
        for (int i = 0; i < fireImages.length; ++i) {
            if (i + 1 < fireImages.length) {
                n = Math.max(fireImages[i].getWidth(), fireImages[i + 1].getWidth());
            }
        }
        int n2 = Math.max(5, GameUtil.randomInt(mapLength / n));
        MapRenderer.firePositions = new int[n2];
        MapRenderer.fireImageIndices = new int[n2];
        int n3 = 0;
        for (int i = 0; i < n2; ++i) {
            MapRenderer.fireImageIndices[i] = GameUtil.randomInt(MapRenderer.fireImages.length);
            if (GameUtil.randomInt(100) < 50) {
                MapRenderer.firePositions[i] = n3;
            } else {
                MapRenderer.firePositions[i] = -n3 - 1;
            }
            n3 += MapRenderer.fireImages[MapRenderer.fireImageIndices[i]].getWidth() * (1 + GameUtil.randomInt(3));
            System.out.println(new StringBuffer().append("fireImageIndex[").append(i).append("]=").append(MapRenderer.fireImageIndices[i]).append(",fireImagePos[").append(i).append("]=").append(MapRenderer.firePositions[i]).toString());
        }
    }

    private static void loadBackLayerMap() {
        midLayerImages = new Image[MapRenderer.tileImageCounts[MapRenderer.mapIndex]];
        for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
            MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
        }
        MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
        MapRenderer.backLayerImages = new Image[1];
        MapRenderer.backLayerImages[0] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/back0.png").toString());
    }

    private static void loadGroundMap() {
        midLayerImages = new Image[MapRenderer.tileImageCounts[MapRenderer.mapIndex]];
        for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
            MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
        }
        MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
    }

    private static void loadCloseMap() {
        midLayerImages = new Image[3];
        for (int i = 0; i < MapRenderer.midLayerImages.length; ++i) {
            MapRenderer.midLayerImages[i] = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/").append(i).append(".png").toString());
        }
        MapRenderer.groundImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/ground.png").toString());
        MapRenderer.closeImage = GameUtil.loadImage(new StringBuffer().append("/map/").append(MapRenderer.mapIds[MapRenderer.mapIndex]).append("/close.png").toString());
    }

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

    public static void update() {
        if (++frameCounter > 1000) {
            frameCounter = 0;
        }
    }

    public static void drawBack(final Graphics g) {
        int n3 = 0;
        try {
            if (MapRenderer.backLayerImages != null) {
                final int n = frameCounter % MapRenderer.backLayerImages.length;
                g.setClip(0, 0, MapRenderer.backLayerImages[n].getWidth(), MapRenderer.backLayerImages[n].getHeight());
                final int n2 = GameCanvas.cameraX % MapRenderer.backLayerImages[n].getWidth();
                g.drawImage(MapRenderer.backLayerImages[n], 120 - n2, 0, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(MapRenderer.backLayerImages[n], 120 - n2 + MapRenderer.backLayerImages[n].getWidth(), 0, Graphics.HCENTER | Graphics.TOP);
            }
            n3 = 1;
            int n6 = 0;
            if (MapRenderer.farLayerImages != null) {
                g.setClip(0, 0, 240, 360);
                final int width = MapRenderer.farLayerImages[0].getWidth();
                int n5;
                if ((n5 = 240 / width + 1) * width - 240 < width) {
                    ++n5;
                }
                if (GameCanvas.cameraDx > 0) {
                    n6 = 2;
                } else if (GameCanvas.cameraDx < 0) {
                    n6 = -2;
                }
                MapRenderer.farOffset += n6;
                if (MapRenderer.farOffset <= 0) {
                    MapRenderer.farOffset = 0;
                }
                final int n7 = MapRenderer.farOffset % width;
                for (int i = n5 - 1; i >= 0; --i) {
                    g.drawImage(MapRenderer.farLayerImages[0], i * width - n7, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (MapRenderer.cloudImages != null) {
                for (int i = 0; i < MapRenderer.cloudImages.length; ++i) {
                    final int width = MapRenderer.cloudImages[i].getWidth();
                    MapRenderer.cloudPositions[i] += i + 1 + n6;
                    if (MapRenderer.cloudPositions[i] > width + 240) {
                        MapRenderer.cloudPositions[i] = 0;
                    }
                    final int n8 = GameCanvas.cameraX + 240 + width - MapRenderer.cloudPositions[i];
                    g.drawImage(MapRenderer.cloudImages[i], n8 - width - GameCanvas.cameraX, 20 + i * 20, Graphics.TOP | Graphics.LEFT);
                }
            }
            n3 = 2;
            g.setClip(0, 0, 240, 360);
            if (MapRenderer.midLayerImages != null) {
                for (int i = 0; i < MapRenderer.midLayerImageIndices.length; ++i) {
                    final int n9 = MapRenderer.midLayerPositions[i];
                    if (MapRenderer.isInView(n9, 0, MapRenderer.midLayerImages[MapRenderer.midLayerImageIndices[i]].getWidth(), MapRenderer.midLayerImages[MapRenderer.midLayerImageIndices[i]].getHeight())) {
                        g.drawImage(MapRenderer.midLayerImages[MapRenderer.midLayerImageIndices[i]], n9 - GameCanvas.cameraX, -GameCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            n3 = 3;
            g.setClip(0, 0, 240, 360);
            final int width = MapRenderer.groundImage.getWidth();
            final int height = MapRenderer.groundImage.getHeight();
            int n10;
            if ((n10 = 240 / width + 1) * width - 240 < width) {
                ++n10;
            }
            final int n11 = GameCanvas.cameraX % width;
            for (int i = n10 - 1; i >= 0; --i) {
                g.drawImage(MapRenderer.groundImage, i * width - n11, 360 - GameCanvas.shakeOffset, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (MapRenderer.tentImage != null) {
                final int width2 = MapRenderer.tentImage.getWidth();
                final int height2 = MapRenderer.tentImage.getHeight();
                final int n12 = MapRenderer.mapLength - width2;
                final int n13 = 360 - height - height2;
                if (MapRenderer.isInView(n12, n13, width2, height2)) {
                    g.setClip(n12 - GameCanvas.cameraX, n13 - GameCanvas.shakeOffset, width2, height2);
                    g.drawImage(MapRenderer.tentImage, n12 - GameCanvas.cameraX, n13 - GameCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 240, 360);
                }
            }
            if (MapRenderer.fireImages != null) {
                for (int i = 0; i < MapRenderer.fireImageIndices.length; ++i) {
                    if (MapRenderer.firePositions[i] >= 0) {
                        final int n14 = MapRenderer.fireImageIndices[i];
                        final int width3 = MapRenderer.fireImages[n14].getWidth();
                        final int n15 = MapRenderer.fireImages[n14].getHeight() / 3;
                        final int n16 = MapRenderer.firePositions[i];
                        final int n17 = 360 - height - n15 - 5;
                        if (MapRenderer.isInView(n16, n17, width3, n15)) {
                            g.setClip(n16 - GameCanvas.cameraX, n17 - GameCanvas.shakeOffset, width3, n15);
                            g.drawImage(MapRenderer.fireImages[n14], n16 - GameCanvas.cameraX, n17 - frameCounter % 3 * n15 - GameCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, 240, 360);
                        }
                    }
                }
            }
        }
        catch (RuntimeException ex) {
            System.out.println(new StringBuffer().append("debug:").append(n3).toString());
            ex.printStackTrace();
            return;
        }
        n3 = 4;
    }

    public static void drawFront(final Graphics g) {
        g.setClip(0, 0, 240, 360);
        if (MapRenderer.closeImage != null) {
            final int width = MapRenderer.closeImage.getWidth();
            int n;
            if ((n = 240 / width + 1) * width - 240 < width) {
                ++n;
            }
            final int n2 = GameCanvas.cameraX % width;
            for (int i = n - 1; i >= 0; --i) {
                g.drawImage(MapRenderer.closeImage, i * width - n2, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (MapRenderer.fireImages != null) {
            for (int i = 0; i < MapRenderer.fireImageIndices.length; ++i) {
                if (MapRenderer.firePositions[i] < 0) {
                    final int n3 = MapRenderer.fireImageIndices[i];
                    final int width2 = MapRenderer.fireImages[n3].getWidth();
                    final int n4 = MapRenderer.fireImages[n3].getHeight() / 3;
                    final int abs = Math.abs(MapRenderer.firePositions[i]) - 1;
                    final int n5 = 360 - n4 + 5;
                    if (MapRenderer.isInView(abs, n5, width2, n4)) {
                        g.setClip(abs - GameCanvas.cameraX, n5 - GameCanvas.shakeOffset, width2, n4);
                        g.drawImage(MapRenderer.fireImages[n3], abs - GameCanvas.cameraX, n5 - frameCounter % 3 * n4 - GameCanvas.shakeOffset, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 240, 360);
                    }
                }
            }
        }
    }

    public static int bandTop() {
        return MapRenderer.mapBounds[MapRenderer.mapIndex << 1];
    }

    public static int bandHeight() {
        return MapRenderer.mapBounds[(MapRenderer.mapIndex << 1) + 1];
    }

    private static boolean isInView(final int n, final int n2, final int n3, final int n4) {
        return n + n3 >= GameCanvas.cameraX && n2 + n4 >= GameCanvas.shakeOffset && n <= GameCanvas.cameraX + 240 && n2 <= GameCanvas.shakeOffset + 360;
    }
}
