package com.norvinia.util;

import com.norvinia.object.Page;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileDataPageUtil {

    private static final int maxPageBytes = 1024 * 10;
    
    /**
     * Reads one page by skipping getTotalCharsSkip characters from the file start, then reading up
     * to getCurPageChars characters. A null codeType is detected from the file.
     */
    public static String readDataByPage(File file,Page page,String codeType) throws Exception{
        long skips = page.getTotalCharsSkip();
        int curPageChars = page.getCurPageChars();
        char[] chars = new char[curPageChars];
        if(codeType==null){
            codeType = EncodingDetect.getJavaEncode(file);
        }
        
        FileInputStream fis = null;
        BufferedReader br = null;
        String rs = null;
        try {
            fis = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fis, codeType));
            // The skip counts decoded characters, not bytes, so the whole prefix is decoded on
            // every call.
            br.skip(skips);
            // May return fewer characters than requested. At end of file it returns -1, which the
            // String constructor rejects.
            int len = br.read(chars, 0, curPageChars);
            rs = new String(chars, 0, len);
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return rs;
    }

}
