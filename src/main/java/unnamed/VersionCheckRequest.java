/*
 * Builds the device-login report sent for a version check and parses the XML reply into a
 * VersionInfo. The constructor fills the inherited params element with an id, the type and action,
 * the user, the device details and the app identity. After response() has read the stream,
 * getResult returns the parsed object, or null if no versioninfo element arrived.
 */
package unnamed;

import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionCheckRequest extends ApiRequest
{
    private VersionInfo versionInfo = null;

    public VersionCheckRequest(String userid, String dtype, String version)
    {
        initParams(userid, dtype, version);
    }

    private void initParams(String userid, String dtype, String version)
    {
        // This fixed "1.0.1" attribute is unrelated to the version argument, which goes into the
        // dversion child of the device element.
        params.addAttribute("version", "1.0.1");

        setId();
        setType("m2d_report_login_device");
        setAction("report");
        addUserParam(userid);
        addDeviceParams(version, dtype);
        params.addChild(new XmlElement("devtype", "android"));
        params.addChild(new XmlElement("appid", MyApplication.getInstance().getPackageName()));
        params.addChild(new XmlElement("ptype", DeviceBuild.BRAND));
    }

    private void addDeviceParams(String version, String dtype)
    {
        // Produces a device element with dtype and dversion children and appends it under params.
        XmlElement taglist = new XmlElement("device");

        XmlElement tag = new XmlElement("dtype", dtype);
        taglist.addChild(tag);

        tag = new XmlElement("dversion", version);
        taglist.addChild(tag);

        params.addChild(taglist);
    }

    private void addUserParam(String userid)
    {
        XmlElement tag;
        tag = new XmlElement("userid", userid);
        params.addChild(tag);

    }

    @Override
    public void response(InputStream is)
    {
        // With a null stream nothing is parsed, and getResult stays null.
        if (is == null)
            return;
        try
        {
            XmlPullParserFactory factory;
            XmlPullParser parser;
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(is, "utf-8");

            int event_type = parser.getEventType();
            // Acts only on start tags. Each recognised child reads its text with nextText, which
            // leaves the parser on the matching end tag before next() advances.
            while (event_type != XmlPullParser.END_DOCUMENT)
            {
                String nodeName = parser.getName();
                switch (event_type)
                {
                case XmlPullParser.START_TAG:
                    if ("id".equals(nodeName))
                    {

                    }
                    else if ("versioninfo".equals(nodeName))
                    {
                        // A versioninfo tag must come before its children, because they write into
                        // this object. A child tag before it hits a null versionInfo and stops
                        // parsing through the Exception handler, and a second versioninfo tag
                        // replaces the first object.
                        versionInfo = new VersionInfo();
                    }
                    else if ("version".equals(nodeName))
                    {
                        String version = parser.nextText();
                        versionInfo.setVersion(version);
                    }
                    else if ("url".equals(nodeName))
                    {
                        String url = parser.nextText();
                        versionInfo.setUpdateUrl(url);
                    }
                    else if ("date".equals(nodeName))
                    {
                        String date = parser.nextText();

                        versionInfo.setDate(date);
                    }
                    else if ("content".equals(nodeName))
                    {
                        String content = parser.nextText();

                        versionInfo.setDescription(content);
                    }
                    else if ("isEnforce".equals(nodeName))
                    {
                        String isEnforce = parser.nextText();
                        versionInfo.setEnforce(isEnforce);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
                }

                // Advances once per loop, including after a nextText call.
                event_type = parser.next();
            }

        }
        catch (XmlPullParserException e)
        {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        catch (IOException e)
        {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        catch (Exception e)
        {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        finally
        {
            // The stream is closed here on every path, so callers must not reuse it.
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                Log.e(AppConfig2.logTag, e.getMessage(), e);

            }
        }
    }

    @Override
    public Object getResult()
    {
        return versionInfo;
    }
}
