// Stand-in for WorldEdit: ClipboardFormat, a file format for clipboards.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ClipboardFormat {
    void write(BlockArrayClipboard clipboard, OutputStream out) throws IOException;

    BlockArrayClipboard read(InputStream in) throws IOException;
}
