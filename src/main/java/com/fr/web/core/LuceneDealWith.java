/*
 * Answers document search requests with Lucene: dealWithRequest picks the user or server document
 * set from the op parameter, and searchDOC keeps a per-set index under the environment home up to
 * date with the HTML files under the application home before querying it. The index is rebuilt
 * when missing or stale, with addIndexDoc walking the document tree and FileReaderAll supplying
 * each file's text. Matches are written as a bracketed list of tree-node objects carrying title,
 * relative link and leaf flags.
 */
package com.fr.web.core;

import com.fr.util.Consts;
import com.fr.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.demo.html.HTMLParser;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * <p>
 * Title: Report Filler。
 * </p>
 * <p>
 * Description: 获取系统中 document 路径下 server目录 和user 目录的内容。
 * </p>
 */
public class LuceneDealWith {

    /**
     * Selectors passed to searchDOC to choose the index and document directories.
     */
    private static int USER = 0;
    private static int SERVER = 1;

    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");

        // Any other op value, including a missing one, writes nothing to the response.
        if ("lucene_user".equals(op)) {
            searchDOC(req, res, USER);
        } else if ("lucene_server".equals(op)) {
            searchDOC(req, res, SERVER);
        }
    }

    /**
     * 获取系统中 document 路径下 server目录 和user 目录的内容。
     *
     * @throws Exception 索引或文件操作异常
     */
    private static void searchDOC(HttpServletRequest req, HttpServletResponse res, int type) throws Exception {

        PrintWriter writer = WebUtils.createPrintWriter(res);

        String indexLocation = "";
        if (type == USER) {
            indexLocation = Consts.getEnvHome() + File.separator + "document" + File.separator + "userIndex";
        } else if (type == SERVER) {
            indexLocation = Consts.getEnvHome() + File.separator + "document" + File.separator + "serverIndex";
        }

        // build a standard analyzer with default stop words
        Analyzer analyzer = new StandardAnalyzer();

        String docLocation = "";
        // docLocation stays an empty string when the system property named from Consts.APP_NAME
        // plus _HOME is not set.
        String appHome = System.getProperty(Consts.APP_NAME + "_HOME");
        if (appHome != null) {
            if (type == USER) {
                docLocation = appHome + "/WebReport/document/user";
            } else if (type == SERVER) {
                docLocation = appHome + "/WebReport/document/server";
            }
        }
        // The index is rebuilt only when it does not exist or its modification time is earlier
        // than that of index.html in the document directory, so edits to other pages alone do not
        // trigger a rebuild.
        File indexFile = new File(indexLocation);

        // rebuild the index when the documents are newer than it
        // (and build it when there is none yet)
        if (!indexFile.exists() || indexFile.lastModified() < new File(docLocation, "index.html").lastModified()) {
            // delete all the index
            Utils.deleteFile(indexFile);

            IndexWriter myWriter = new IndexWriter(indexLocation, analyzer, true);
            myWriter.setMergeFactor(100);
            myWriter.setMaxMergeDocs(100);
            // Each field contributes at most 5000 terms; text past that limit is not indexed.
            myWriter.setMaxFieldLength(5000);

            addIndexDoc(new File(docLocation), myWriter, "");

            // Optimize and close the writer to finish building the index
            myWriter.optimize();
            myWriter.close();
        }

        // search the index and find the documents
        IndexSearcher searcher = new IndexSearcher(indexLocation);

        String queryString = WebUtils.getHTTPRequestParameter(req, "query");

        // The query is checked only after any rebuild, so a request without query can still
        // rebuild the index before failing with ServletException.
        if (queryString == null) {
            throw new ServletException("no query specified.");
        }
        try {
            QueryParser qp = new QueryParser("contents", analyzer);
            // Parsed against the contents field with the same analyzer used for indexing, so query
            // terms are tokenized the way documents were.
            Query query = qp.parse(queryString);
            Hits hits = searcher.search(query);

            // With no hits nothing is written, not even an empty list.
            if (hits.length() != 0) {
                writer.println("[");
                for (int i = 0; i < hits.length(); i++) {
                    Document doc = hits.doc(i);
                    String doctitle = (String) doc.get("title");
                    String url = (String) doc.get("path");
                    if (url != null && url.startsWith("../webapps/")) {
                        // Stored paths starting with ../webapps/ lose those 11 characters before
                        // the file is reopened to read its HTML title, which replaces the stored
                        // title value.
                        url = url.substring(11);
                    }

                    BufferedReader br = new BufferedReader(new FileReader(url));
                    try {
                        HTMLParser hp = new HTMLParser(br);
                        doctitle = hp.getTitle();
                    } finally {
                        br.close();
                    }
                    System.err.println("doctitle=" + doctitle);
                    if (i != 0) {
                        writer.println(",");
                    }
                    String path2 = doc.get("path2");

                    // Fields are concatenated without escaping; path2 is the file's path relative
                    // to the document directory.
                    writer.println("{text:'" + doctitle + "',href:'" + path2 + "',iconCls:'icon-page',leaf:true,expandable:false}");
                }
                writer.println("]");
            }
        } catch (ParseException e) {
            // A query that fails to parse is only printed, and the response is closed with nothing
            // written.
            e.printStackTrace();
        }
        if (searcher != null) {
            searcher.close();
        }

        writer.flush();
        writer.close();
    }

    /**
     * 创建相应的目录索引文件。
     *
     * @param file 文件
     * @param myWriter 相应的目录索引
     * @param path2 路径
     * @throws Exception 读写异常
     *
     */
    private static void addIndexDoc(File file, IndexWriter myWriter, String path2) throws Exception {

        // Each .html or .htm file other than index.html becomes one document; the walk below
        // continues into children whether or not the file was indexed.
        if ((file.getName().endsWith(".html") || file.getName().endsWith(".htm")) && !file.getName().equals("index.html")) {
            String temp = FileReaderAll(file.getCanonicalPath(), "GBK");
            Document document = new Document();
            Field FieldPath = new Field("path", file.getPath(), Field.Store.YES, Field.Index.NO);
            // path2 is built as the slash-prefixed chain of names below the root, so a page at
            // guide/a.html arrives as /guide/a.html and substring(1) stores guide/a.html.
            Field FieldPath2 = new Field("path2", path2.substring(1), Field.Store.YES, Field.Index.NO);
            Field FieldBody = new Field("contents", temp, Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.WITH_POSITIONS_OFFSETS);
            document.add(FieldPath);
            document.add(FieldPath2);
            document.add(FieldBody);
            myWriter.addDocument(document);

        }

        File[] cFiles = file.listFiles();
        if (cFiles != null) {
            for (int i = 0; i < cFiles.length; i++) {
                // listFiles returns null for plain files, which ends the recursion.
                addIndexDoc(cFiles[i], myWriter, path2 + "/" + cFiles[i].getName());
            }
        }

    }

    /**
     * 读取文件全部文本。
     *
     * @param FileName 文件名
     * @param charset 文件编码
     * @throws IOException 读写异常
     *
     */
    public static String FileReaderAll(String FileName, String charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(FileName), charset));
        String line = new String();
        String temp = new String();

        while ((line = reader.readLine()) != null) {
            // Lines are joined without any separator, so foo at the end of one line and bar at the
            // start of the next are indexed as foobar.
            temp += line;
        }
        reader.close();
        return temp;
    }

}
