import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Rewrites AAR res/ trees (in place) so that Debian's aapt v1, linking against the API-29
 * framework-res.apk, accepts them. AARs are built for aapt2 and newer platforms:
 *  - drops resource dirs qualified -vNN with NN > framework API level
 *  - values: {@code <id name=x/>} -> {@code <item type="id" name=x/>}; {@code <macro>} removed and
 *    every {@code @macro/x} reference inlined; duplicate attrs inside a declare-styleable removed;
 *    {@code <overlayable>}/{@code <staging-public-group>} removed
 *  - {@code <attr name="android:x" format=..>} inside a styleable loses format/enum children
 *  - references to android:attr / @android:type/name that the framework does not make public are
 *    removed (styleable attrs, style items, XML attributes)
 *  - {@code <dimen>30%</dimen>} becomes {@code <item type="dimen" format="fraction">}
 *  - {@code @id/x} in XML files becomes {@code @+id/x} (aapt v1 rejects forward references)
 *  - inline {@code <aapt:attr>} resources are extracted to sibling files (parent__N.xml), as aapt2 does
 *  - styleable attrs of the android namespace newer than the framework (android:lStar, ...) are
 *    removed from res but recorded; "patch-r" then puts them back into every generated
 *    R.styleable (array entry with the real id from android-all's android.R$attr, re-sorted, and
 *    the S_android_x index constants), because library code reads e.g.
 *    R.styleable.ColorStateListItem_android_lStar.
 * Usage: java AarResFix.java fix <framework public list (type/name per line)> <api> <removed out> <res dir>...
 *        java AarResFix.java patch-r <android-all.jar> <removed file> <R.java root dir>
 */
public class AarResFix {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String AAPT_NS = "http://schemas.android.com/aapt";
  static final Pattern ANDROID_REF = Pattern.compile("^[@?]\\+?(?:\\*)?android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)$");
  static final Pattern VERSION_Q = Pattern.compile("-v(\\d+)(?:$|-)");
  static Set<String> fw;
  static Map<String, String> macros = new HashMap<>();
  static int changed;

  static Set<String> removedStyleableAttrs = new TreeSet<>();

  public static void main(String[] args) throws Exception {
    if (args[0].equals("patch-r")) { PatchR.run(args[1], args[2], args[3]); return; }
    // fix <framework public list> <api> <removed-styleable-attrs out> <res dir>...
    fw = new HashSet<>(Files.readAllLines(Path.of(args[1])));
    int api = Integer.parseInt(args[2]);
    Path removedOut = Path.of(args[3]);
    List<Path> dirs = new ArrayList<>();
    for (int i = 4; i < args.length; i++) dirs.add(Path.of(args[i]));
    // pass 0: drop dirs for newer platforms
    for (Path res : dirs) {
      try (Stream<Path> s = Files.list(res)) {
        for (Path d : s.collect(Collectors.toList())) {
          Matcher m = VERSION_Q.matcher(d.getFileName().toString());
          if (m.find() && Integer.parseInt(m.group(1)) > api) { deleteTree(d); changed++; }
        }
      }
    }
    // pass 1: collect macros
    for (Path res : dirs) for (Path f : xmlFiles(res, true)) {
      Document doc = parse(f);
      for (Element e : children(doc.getDocumentElement()))
        if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
    }
    // pass 2: rewrite
    for (Path res : dirs) {
      for (Path f : xmlFiles(res, true)) fixValues(f);
      for (Path f : xmlFiles(res, false)) fixXml(f);
    }
    Files.write(removedOut, removedStyleableAttrs);
    System.out.println("AarResFix: " + dirs.size() + " res dirs, " + macros.size() + " macros, " + changed + " edits");
  }

  static void fixValues(Path f) throws Exception {
    Document doc = parse(f);
    boolean dirty = false;
    Element root = doc.getDocumentElement();
    for (Element e : children(root)) {
      String tag = e.getTagName();
      if (tag.equals("macro") || tag.equals("overlayable") || tag.equals("staging-public-group")
          || tag.equals("staging-public-group-final")) {
        root.removeChild(e); dirty = true; continue;
      }
      if (tag.equals("id")) {
        Element item = doc.createElement("item");
        item.setAttribute("type", "id");
        item.setAttribute("name", e.getAttribute("name"));
        root.replaceChild(item, e); dirty = true; continue;
      }
      if (tag.equals("declare-styleable")) {
        Set<String> seen = new HashSet<>();
        for (Element a : children(e)) {
          String n = a.getAttribute("name");
          if (!seen.add(n)) {
            e.removeChild(a); dirty = true;
          } else if (n.startsWith("android:") && !fw.contains("attr/" + n.substring(8))) {
            // newer than the framework: aapt cannot link it; PatchR re-adds it to R.styleable later
            removedStyleableAttrs.add(e.getAttribute("name") + " " + n.substring(8));
            e.removeChild(a); dirty = true;
          } else if (n.startsWith("android:") && (a.hasAttribute("format") || a.hasChildNodes())) {
            // <attr name="android:alpha" format="float"/> would re-define a framework attr in aapt v1
            a.removeAttribute("format");
            while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
            dirty = true;
          }
        }
        continue;
      }
      if (tag.equals("style")) {
        String parent = e.getAttribute("parent");
        if (!parent.isEmpty() && !knownRef(parent.startsWith("@") || parent.startsWith("?") ? parent : "@" + parent, "style")) {
          e.setAttribute("parent", ""); dirty = true; // "" stops aapt inferring a parent from the dotted name
        }
        for (Element it : children(e)) {
          String n = it.getAttribute("name");
          if ((n.startsWith("android:") && !fw.contains("attr/" + n.substring(8)))
              || !knownRef(it.getTextContent().trim(), null)) {
            e.removeChild(it); dirty = true;
          } else if (replaceMacroText(it)) dirty = true;
        }
        continue;
      }
      if (tag.equals("attr") || tag.equals("public") || tag.equals("eat-comment")) continue;
      if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) { // aapt2-only: fraction dimen
        Element item = doc.createElement("item");
        item.setAttribute("name", e.getAttribute("name"));
        item.setAttribute("type", "dimen");
        item.setAttribute("format", "fraction");
        item.setTextContent(e.getTextContent().trim());
        root.replaceChild(item, e); dirty = true; continue;
      }
      // plain value (color, dimen, string, item, array, plurals ...)
      if (e.getElementsByTagName("*").getLength() == 0 && !knownRef(e.getTextContent().trim(), null)) {
        root.removeChild(e); dirty = true; continue;
      }
      if (replaceMacroText(e)) dirty = true;
      for (Element it : children(e)) if (replaceMacroText(it)) dirty = true;
    }
    if (dirty) { write(doc, f); changed++; }
  }

  static void fixXml(Path f) throws Exception {
    Document doc = parse(f);
    boolean[] dirty = {false};
    int[] counter = {0};
    walk(doc.getDocumentElement(), f, doc, dirty, counter);
    if (dirty[0]) { write(doc, f); changed++; }
  }

  static void walk(Element el, Path f, Document doc, boolean[] dirty, int[] counter) throws Exception {
    // extract <aapt:attr name="android:x"><child/></aapt:attr> into its own file
    for (Element c : children(el)) {
      if (AAPT_NS.equals(c.getNamespaceURI()) && "attr".equals(c.getLocalName())) {
        Element inner = children(c).get(0);
        String base = f.getFileName().toString().replace(".xml", "");
        String name = base + "__" + (counter[0]++);
        String type = typeOf(f.getParent());
        Document nd = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element copy = (Element) nd.importNode(inner, true);
        copy.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
        copy.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:aapt", AAPT_NS);
        nd.appendChild(copy);
        Path nf = f.resolveSibling(name + ".xml");
        write(nd, nf);
        fixXml(nf); // nested inline resources
        String attr = c.getAttribute("name");
        if (attr.startsWith("android:")) el.setAttributeNS(ANDROID_NS, attr, "@" + type + "/" + name);
        else el.setAttribute(attr, "@" + type + "/" + name);
        el.removeChild(c);
        dirty[0] = true;
      }
    }
    NamedNodeMap attrs = el.getAttributes();
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      String v = a.getValue();
      if (ANDROID_NS.equals(a.getNamespaceURI()) && !fw.contains("attr/" + a.getLocalName())) {
        el.removeAttributeNode(a); dirty[0] = true; continue;
      }
      if (v.startsWith("@id/")) { // aapt2 allows forward references to ids, aapt v1 does not
        a.setValue("@+id/" + v.substring(4)); dirty[0] = true; continue;
      }
      if (v.startsWith("@macro/")) {
        String m = macros.get(v.substring(7));
        if (m != null) { a.setValue(m); dirty[0] = true; v = m; }
      }
      if (!knownRef(v, null)) { el.removeAttributeNode(a); dirty[0] = true; }
    }
    for (Element c : children(el)) walk(c, f, doc, dirty, counter);
  }

  static boolean replaceMacroText(Element e) {
    String t = e.getTextContent().trim();
    if (t.startsWith("@macro/") && e.getElementsByTagName("*").getLength() == 0) {
      String m = macros.get(t.substring(7));
      if (m != null) { e.setTextContent(m); return true; }
    }
    return false;
  }

  /** false only for a reference into the android package that the framework does not publish. */
  static boolean knownRef(String v, String defaultType) {
    Matcher m = ANDROID_REF.matcher(v);
    if (!m.matches()) return true;
    String type = m.group(1) != null ? m.group(1) : (v.startsWith("?") ? "attr" : defaultType);
    if (type == null) return true;
    return fw.contains(type + "/" + m.group(2));
  }

  static String typeOf(Path dir) {
    String n = dir.getFileName().toString();
    int i = n.indexOf('-');
    return i < 0 ? n : n.substring(0, i);
  }

  static List<Path> xmlFiles(Path res, boolean values) throws Exception {
    try (Stream<Path> s = Files.list(res)) {
      List<Path> out = new ArrayList<>();
      for (Path d : s.filter(Files::isDirectory).collect(Collectors.toList())) {
        boolean isValues = typeOf(d).equals("values");
        if (isValues != values) continue;
        try (Stream<Path> fs = Files.list(d)) {
          fs.filter(p -> p.toString().endsWith(".xml")).forEach(out::add);
        }
      }
      return out;
    }
  }

  static List<Element> children(Element e) {
    List<Element> out = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element) out.add((Element) n);
    return out;
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(f.toFile());
  }

  static void write(Document doc, Path f) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    t.transform(new DOMSource(doc), new StreamResult(f.toFile()));
  }

  static void deleteTree(Path d) throws Exception {
    try (Stream<Path> s = Files.walk(d)) {
      s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }
  }

  /** Re-inserts framework attrs newer than framework-res.apk into aapt's R.styleable. */
  static class PatchR {
    static final Pattern ARRAY = Pattern.compile("public static final int\\[\\] (\\w+)\\s*=\\s*\\{([^}]*)\\};");
    static final Pattern INDEX = Pattern.compile("public static final int (\\w+)\\s*=\\s*(\\d+);");

    static void run(String androidAll, String removedFile, String genDir) throws Exception {
      Map<String, List<String>> missing = new HashMap<>();
      for (String l : Files.readAllLines(Path.of(removedFile))) {
        if (l.isBlank()) continue;
        String[] p = l.split(" ");
        missing.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p[1]);
      }
      if (missing.isEmpty()) return;
      Map<String, Integer> ids = new HashMap<>();
      try (java.net.URLClassLoader cl = new java.net.URLClassLoader(
          new java.net.URL[] {Path.of(androidAll).toUri().toURL()}, null)) {
        Class<?> attr = Class.forName("android.R$attr", false, cl);
        for (java.lang.reflect.Field f : attr.getFields()) ids.put(f.getName(), f.getInt(null));
      }
      List<Path> rs;
      try (Stream<Path> s = Files.walk(Path.of(genDir))) {
        rs = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
      }
      int patched = 0;
      for (Path r : rs) {
        String src = Files.readString(r);
        int start = src.indexOf("public static final class styleable {");
        if (start < 0) continue;
        int ls = src.lastIndexOf('\n', start) + 1;
        String indent = src.substring(ls, start); // class indentation: aapt "    ", aapt2 "  "
        Matcher em = Pattern.compile("\n" + indent + "\\};?\n").matcher(src);
        if (!em.find(start)) continue;
        int end = em.start();
        String body = src.substring(start, end);
        StringBuilder out = new StringBuilder("public static final class styleable {\n");
        Matcher am = ARRAY.matcher(body);
        List<int[]> bounds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> arrays = new ArrayList<>();
        while (am.find()) { bounds.add(new int[] {am.start(), am.end()}); names.add(am.group(1)); arrays.add(am.group(2)); }
        for (int i = 0; i < names.size(); i++) {
          String name = names.get(i);
          String tail = body.substring(bounds.get(i)[1], i + 1 < names.size() ? bounds.get(i + 1)[0] : body.length());
          List<long[]> entries = new ArrayList<>(); // {id, seq}
          List<String> entryNames = new ArrayList<>();
          String[] vals = arrays.get(i).trim().isEmpty() ? new String[0] : arrays.get(i).split(",");
          String[] idxName = new String[vals.length];
          Matcher im = INDEX.matcher(tail);
          while (im.find()) {
            int idx = Integer.parseInt(im.group(2));
            if (im.group(1).startsWith(name + "_") && idx < vals.length) idxName[idx] = im.group(1);
          }
          for (int k = 0; k < vals.length; k++) {
            entries.add(new long[] {Long.decode(vals[k].trim()), entryNames.size()});
            entryNames.add(idxName[k]);
          }
          for (String a : missing.getOrDefault(name, List.of())) {
            Integer id = ids.get(a);
            if (id == null) continue;
            entries.add(new long[] {id, entryNames.size()});
            entryNames.add(name + "_android_" + a);
            patched++;
          }
          entries.sort(Comparator.comparingLong(x -> x[0]));
          out.append("        public static final int[] ").append(name).append(" = {\n            ");
          for (int k = 0; k < entries.size(); k++)
            out.append(k > 0 ? ", " : "").append(String.format("0x%08x", entries.get(k)[0]));
          out.append("\n        };\n");
          for (int k = 0; k < entries.size(); k++) {
            String n = entryNames.get((int) entries.get(k)[1]);
            if (n != null) out.append("        public static final int ").append(n).append(" = ").append(k).append(";\n");
          }
        }
        Files.writeString(r, src.substring(0, start) + out + src.substring(end));
      }
      System.out.println("AarResFix patch-r: " + rs.size() + " R.java files, " + patched + " styleable entries re-added");
    }
  }
}
