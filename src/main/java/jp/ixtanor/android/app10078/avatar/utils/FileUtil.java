/*
 * Static helpers for the local file system, all reached by full path strings. They cover existence
 * checks, directory creation, whole-file byte reads and writes, unpacking a ZIP file into a
 * directory, pruning a cache directory by file extension, a marker file per version, and copying a
 * stream (plain, or the first ZIP entry) to a file. The methods share no state. readFile,
 * writeFile and decodeZip let IOException reach the caller. The two stream copies print the stack
 * trace and return. The delete helpers and checkVersion's file creation report no failure.
 */
package jp.ixtanor.android.app10078.avatar.utils;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ファイル関連Utilityクラス.
 */
public class FileUtil {

    /**
     * コンストラクタ
     */
    private FileUtil(){
        // none
    }

    /**
     * 指定ファイルが存在するかチェックする.
     * @param strFile ファイルのフルパス
     * @return true：ある、false：ない
     */
    public static boolean exists(String strFile){
        // True for directories as well as regular files, since File.exists does not tell them
        // apart.
        return new File(strFile).exists();
    }
    
    /**
     * 指定ディレクトリが存在しない場合ディレクトリを作成する.
     * @param strDir フルパスまたは相対パス
     */
    public static void mkdirs(String strDir){
        File fDir = new File(strDir);
        // Creates only when the path is missing; mkdirs also makes every missing parent, and its
        // boolean result is ignored.
        if( !fDir.exists() ){
            fDir.mkdirs();
        }
    }
    
    /**
     * ファイルを書き込む.<br>
     * ※ディレクトリが存在しない場合、ディレクトリを作成する.<br>
     * @param sFileName ファイルのフルパス
     * @param bb 書き込むバッファ
     * @return 書き込んだサイズ
     * @throws IOException
     */
    public static int writeFile( final String sFileName, final byte[] bb) throws IOException{
        final File file = new File(sFileName);
        // The parent directories are created first so that a write into a new subfolder can open
        // the file.
        final File dir  = file.getParentFile();
        if( !dir.exists() ){
            dir.mkdirs();
        }
        // Opened with append=false, so any existing content is replaced; the finally block closes
        // the stream on both the normal and the throwing path.
        final FileOutputStream fos = new FileOutputStream(file,false);
        try{
            fos.write(bb);
            fos.flush();
            // Reports bb.length, since write either takes the whole array or throws.
            return bb.length;
        }finally{
            fos.close();
        }
    }

    /**
     * 指定されたファイルを読み込む.
     * @param sFile 読み込むファイルのフルパス
     * @return 読み込んだデータ
     * @throws IOException
     */
    public static byte[] readFile( final String sFile) throws IOException{
        // The buffer is sized from available() on the freshly opened file and filled by one read
        // call; an empty file yields a zero-length array.
        final DataInputStream dis = new DataInputStream( new FileInputStream(sFile));
        final byte[] buffer = new byte[dis.available()];
        dis.read(buffer);
        dis.close();
        return buffer;
    }

    /**
     * ZIP展開を行う.
     * @param sFilePath zipファイルのフルパス
     * @param sOutPath 出力先ディレクトリのフルパス
     * @return 展開を終えるとtrue
     */
    public static boolean decodeZip(final String sFilePath, final String sOutPath) throws IOException {
        GaiaLogUtil.d("decodeZip", "-------- IN --------   file=[" + sFilePath + "]");
        ZipInputStream inzip;
        ZipEntry zipEntry;
        BufferedOutputStream out;
        int size;
        // One 8 KB buffer is reused for every entry, and the file input is buffered with 8 KB as
        // well.
        byte[] data = new byte[8192];

        inzip = new ZipInputStream(new BufferedInputStream(new FileInputStream(sFilePath), 8192));
        // Entries are visited in stream order; directory entries write nothing themselves, because
        // each file's parent folders are created on demand below.
        while ((zipEntry = inzip.getNextEntry()) != null) {
            if (zipEntry.isDirectory()) {
                continue;
            } else {
                // 出力先ディレクトリの外を指すエントリは展開しない
                final File outFile = new File(sOutPath + zipEntry.getName());
                // Both sides are made canonical and the directory gets a trailing separator. With
                // sOutPath "/data/out/", entry "a/b.png" resolves to "/data/out/a/b.png" and
                // passes, while "../x.png" resolves to "/data/x.png" and is skipped. The separator
                // also keeps a sibling such as "/data/outer" from matching.
                if (!outFile.getCanonicalPath().startsWith(
                        new File(String.valueOf(sOutPath)).getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Entry names are appended to sOutPath by plain concatenation, so sOutPath needs a
                // trailing separator; "/data/out" plus "a.png" gives "/data/outa.png", which fails
                // the check above and is skipped.
                final File dir = new File(sOutPath
                        + zipEntry.getName()).getParentFile();
                GaiaLogUtil.d("decodeZip", "new     file=[" + dir.getPath() + "]");
                GaiaLogUtil.d("decodeZip", "directory   =[" + dir.getPath() + "]");
                if (!dir.exists()) {
                    GaiaLogUtil.d("decodeZip", "mkdir   file=[" + dir.getPath() + "]");
                    dir.mkdirs();
                }

                // An existing file with the same name is overwritten.
                out = new BufferedOutputStream(new FileOutputStream(sOutPath
                        + zipEntry.getName()), 8192);
                
                // read returns -1 at the end of the current entry, not at the end of the whole
                // archive.
                while ((size = inzip.read(data)) >= 0) {
                    out.write(data, 0, size);
                }
                // closeEntry moves the stream past this entry so the next getNextEntry call starts
                // cleanly.
                inzip.closeEntry();
                out.close();
            }
        }
        // Returns true whenever the loop completes; failures arrive as IOException instead of
        // false.
        return true;
    }

    /**
     * 指定したキャッシュディレクトリ、拡張子に合致する ファイルを全て削除する.
     * @param cacheDirName キャッシュディレクトリ名
     * @param ext 拡張子
     */
    public static void deleteAll(final String cacheDirName, final String ext) {
        final File cSearch = new File(cacheDirName);
        // Does nothing when the path is not a directory; only direct children are examined, and
        // subdirectories are not entered.
        if (cSearch.isDirectory()) {
            final File[] cChildren = cSearch.listFiles();
            for (final File cFile : cChildren) {
                if (cFile.isFile()) {
                    final String sFileName = cFile.getName();
                    // The extension match is a case-sensitive suffix test, so ".png" removes
                    // "a.png" but not "a.PNG"; a failed delete is ignored.
                    if (sFileName.endsWith(ext)) {
                        cFile.delete();
                    }
                }
            }
        }
    }

    /**
     * 指定したキャッシュディレクトリ、拡張子に合致する ファイルのうち、指定されたファイルサイズに達した場合のみ削除する.
     * @param cacheDirName キャッシュディレクトリ名
     * @param lLimit 制限するファイルサイズ
     * @param ext 拡張子
     */
    public static void deleteBeforeCheckLimit(final String cacheDirName,
            final long lLimit, final String ext) {
        final File cSearch = new File(cacheDirName);
        if (cSearch.isDirectory()) {
            final File[] cChildren = cSearch.listFiles();
            // lFileSize is a running total over every regular file in listing order, counting
            // files that do not match ext too, and deletions do not lower it. Once the total
            // reaches lLimit, each later matching file is deleted. With a limit of 100 and files
            // of 40, 50 and 30 bytes in that order, the totals are 40, 90 and 120, so only the
            // third file is removed, and only if it matches.
            long lFileSize = 0;
            for (final File cFile : cChildren) {
                if (cFile.isFile()) {
                    lFileSize += cFile.length();
                    if (lFileSize >= lLimit) {
                        final String sFileName = cFile.getName();
                        if (sFileName.endsWith(ext)) {
                            cFile.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * ファイルの生成.
     * @param appPath アプリのrootパス
     * @param version バージョン名
     * @return 既に存在すればtrue.
     */
    public static boolean checkVersion(final String appPath, final String version) {
        // Works as a first-run check per version: the marker file appPath+version is created when
        // absent, so the first call returns false and later calls return true. appPath is
        // concatenated directly and needs a trailing separator. A failed create is swallowed, and
        // the next call again returns false.
        boolean ret = false;
        final File filePath = new File(appPath + version);
        if (filePath.exists()) {
            ret = true;
        } else {
            try {
                filePath.createNewFile();
            } catch (IOException e) {
                // none
            }
        }
        return ret;
    }

    /**
     * 入力ストリームを指定ファイルへコピーする.
     * @param in 入力ストリーム
     * @param of 出力ファイルのフルパス
     */
    public static void fileCopy(final InputStream in, final String of) {

        FileOutputStream out = null;

        try {

            // Creates or truncates the target; unlike writeFile, this method does not create
            // parent directories.
            out = new FileOutputStream(of);

            final int DEFAULT_BUFFER_SIZE = 1024 * 4;
            final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

            while(true) {
                final int n = in.read(buffer);
                if(-1 == n) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            // The caller's stream is closed here on both success and failure, so it cannot be
            // reused after this call.
            in.close();
            out.close();
         } catch(Exception e) {
             try{
                 e.printStackTrace();
                 if(in!=null){
                     in.close();
                 }
                 if(out != null) {
                     out.close();
                 }
             } catch (Exception ex) {
                 
             }
         }
    }
    
    /**
     * ZIPストリームの先頭エントリを出力先ファイルに展開する.
     * @param in 処理対象ZIPの入力ストリーム
     * @param of 出力先ファイル
     */
    public static void fileCopyZip(final InputStream in, final String of) {

        ZipInputStream zin = new ZipInputStream(in);
        FileOutputStream out = null;

        try {
            // getNextEntry is called once, and read returns -1 at the end of that entry, so only
            // the first entry is copied and any later entries are ignored. Closing zin also closes
            // the wrapped stream.
            zin.getNextEntry();
            out = new FileOutputStream(of);

            final int DEFAULT_BUFFER_SIZE = 1024 * 4;
            final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

            while(true) {
                final int n = zin.read(buffer, 0, buffer.length);
                if(-1 == n) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            zin.closeEntry();
            zin.close();
            out.close();
         } catch(Exception e) {
             try{
                 e.printStackTrace();
                 if(zin!=null){
                     zin.close();
                 }
                 if(out != null) {
                     out.close();
                 }
             } catch (Exception ex) {
                 
             }
         }
    }

}
