// Stand-in for zelory's Compressor 1.x (Builder API): scales an image file down to a max size and re-encodes it.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {
    private final Context context;
    private float maxWidth = 612f;
    private float maxHeight = 816f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;
    private String destinationDirectoryPath;

    private Compressor(Context context) {
        this.context = context;
    }

    /** Writes a copy of the image that fits maxWidth x maxHeight into the destination directory; on failure the original file. */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth, height = options.outHeight;
        if (width <= 0 || height <= 0) return file;
        float ratio = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
        int targetW = Math.max(1, Math.round(width * ratio)), targetH = Math.max(1, Math.round(height * ratio));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetW && height / (options.inSampleSize * 2) >= targetH) options.inSampleSize *= 2;
        // Decodes without reading the file's EXIF orientation, unlike Compressor, which rotates
        // the bitmap to match it; so a photo stored with a rotation tag is written out unrotated
        // here.
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) return file;
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetW, targetH, true);
        File dir = new File(destinationDirectoryPath != null ? destinationDirectoryPath
                : context.getCacheDir().getPath() + File.separator + "images");
        dir.mkdirs();
        File out = new File(dir, file.getName());
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!scaled.compress(compressFormat, quality, stream)) return file;
        } catch (IOException e) {
            return file;
        } finally {
            if (stream != null) try { stream.close(); } catch (IOException ignored) { }
            if (scaled != decoded) scaled.recycle();
            decoded.recycle();
        }
        return out;
    }

    public static class Builder {
        private final Compressor compressor;

        public Builder(Context context) {
            compressor = new Compressor(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            compressor.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            compressor.maxHeight = maxHeight;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            compressor.compressFormat = compressFormat;
            return this;
        }

        public Builder setQuality(int quality) {
            compressor.quality = quality;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            compressor.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return compressor;
        }
    }
}
