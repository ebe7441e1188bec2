/*
 * Decompresses a gzip byte array and decodes the whole output as UTF-8, returning an empty string
 * when the input is null.
 */
package app.support

import android.util.Log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

abstract class GzipStrings {
    companion object {
        /**
         * Reads the stream 32 bytes at a time into byteOutput. A null array makes
         * ByteArrayInputStream throw NullPointerException, which is logged and leaves the empty
         * default. Other exceptions, such as an IOException for data that is not gzip, reach the
         * caller.
         */
        fun gunzipToString(compressed: ByteArray?): String {
            var decompressedStr = ""
            try
            {
                val byteInput = ByteArrayInputStream(compressed)
                val gzipInput = GZIPInputStream(byteInput, 32)
                val byteOutput = ByteArrayOutputStream()

                // read bytes from GZIP stream
                val buffer = ByteArray(32)
                var bytesRead: Int
                while (gzipInput.read(buffer).also { bytesRead = it } != -1) {
                    byteOutput.write(buffer, 0, bytesRead)
                }
                gzipInput.close()
                byteInput.close()
                // decode the whole byte array at once so multi-byte characters stay intact
                decompressedStr = String(byteOutput.toByteArray(), Charsets.UTF_8)
            }
            catch (e: NullPointerException)
            {
                Log.e("GzipString decompress", e.message.toString())
            }

            return decompressedStr
        }
    }
}
