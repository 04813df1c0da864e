/*
 * Looks up one name on the registry site. It downloads the search page, finds the table row whose
 * first cell equals the name, and takes that row's count and detail link. If there is a link, it
 * then downloads the detail page. Results land in the count, details and detailsUrl fields and in
 * status, so fetch must run before they are read.
 */
package org.zalronex.asuma.namedays;

import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PmlpFetcher {
    String name;
    /**
     * The name registry site; the system property pmlp.site points it elsewhere.
     */
    static String site = System.getProperty("pmlp.site", "https://personvardi.pmlp.gov.lv");

    PmlpFetcher(String name)
    {
        this.name=name;
    }
    String detailsUrl="";
    /**
     * Bit flags set by fetch: 1 means a matching name row was found, 2 a details link was present,
     * 4 the details text was read. 0 means no hit.
     */
    int status;
    String count;
    String details;

    public boolean fetch()
    {
        status=0;
        String url=site+"/index.php?name="+name;
        Log.d("PMLP fetcher v2","fetching "+url);
        try
        {
            Elements tables=  Jsoup.connect(url)
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36")
                    .timeout(10000).get().getElementsByTag("table");
            if (tables== null) {
                Log.d("PMLP fetcher v2","invalid response");
                status =0;
                return false;
            }

            // Rows from every table on the page are scanned in document order.
            Elements rows=  tables.select("tr");

            for (int i=0;i<rows.size();i++)
            {
                Element row=rows.get(i);
                Elements tds = row.select("td");
                // Rows with no td cells, such as header rows, are skipped.
                if (tds.size()<=0)
                    continue;
                String rowName= tds.get(0).text() ;
                Log.d("PMLP fetcher v2","traverser: " +rowName);

                String href="";
                try {
                    // A cell without a link throws here and leaves href empty.
                    href = tds.get(0).select("a").first().attr("href");
                    Log.d("PMLP fetcher v2","href: "+href);
                }
                catch (Exception e)
                {
                    Log.d("PMLP fetcher v2","no details href");
                }

                if (name.equalsIgnoreCase(rowName))
                {
                    // The second cell holds the count text shown next to the name.
                    count=tds.get(1).text();
                    Log.d("PMLP fetcher v2","Hit: "+rowName+", href: "+href+", count: "+count);
                    // substring(1) drops the link's first character before it is appended to site.
                    // For example, "./info.php?id=7" becomes site + "/info.php?id=7".
                    if (!href.equals("")) { detailsUrl = site+ href.substring(1);
                        status |=2;
                    }

                    status |=1;
                    break;
                }

                // Each non-matching row sets count to "0". After a miss, count is therefore "0",
                // or stays unset if no row had cells.
                count="0";
            }

            if (detailsUrl.equals(""))
                details="";
            else {
                try {
                    tables=  Jsoup.connect(detailsUrl)
                            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36")
                            .timeout(10000).get().getElementsByTag("table");
                    // The detail text is taken from the fourth td cell across the detail page's
                    // tables.
                    rows=  tables.select("td");
                    Log.d("PMLP fetcher v2","details:"+rows.get(3).text());
                    details=rows.get(3).text();
                    status |=4;
                }
                catch (Exception e)
                {
                    // A failed detail fetch only empties details; fetch still returns true.
                    details="";
                    e.printStackTrace();
                }
            }



            Log.d("PMLP fetcher v2","Finished with status code: "+status);

            // True means the search page was fetched and scanned; status tells whether the name
            // was found.
            return true;
        } catch (IOException e) {
            // Connection failures and HTTP error responses on the first request end here with
            // false.
            e.printStackTrace();
            return false;
        }

    }


}
