/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file: the public content manifest and feeds (data/content/*.json), simple web pages
 * (data/web/) and generated placeholder images.
 */
package bankserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import bankserver.BankServer.Access;
import bankserver.BankServer.Reply;
import bankserver.BankServer.Req;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(BankServer s) {
        // GET /content, /content/, /content/manifest.json -> {status true, data: {"<file>.json":
        //   {created (file time, ms), size (bytes as served), hash (SHA-256 of them)}, ...,
        //   "minAppVersion": {created, size, hash, ANDROID}}}. Items are fetched from
        //   <root>/<name>; every data/content/*.json file is one item.
        BankServer.Handler manifest = r -> manifest(s, r);
        s.on("GET", "/content", Access.OPEN, manifest);
        s.on("GET", "/content/manifest.json", Access.OPEN, manifest);

        // GET /content/{name}.json -> the feed file as it is, with {base} replaced by this server's address:
        //   content.json {status, data {serial, pageList: [...]}}, product.json, campaign.json,
        //   news.json, forms.json, calculator.json, map.json (see the app's APIParser.parse*Manifest)
        s.on("GET", "/content/*", Access.OPEN, r -> {
            Path f = file(s.dataDir.resolve("content"), r.var(0));
            if (f == null || !r.var(0).endsWith(".json")) {
                throw BankServer.notFound("No content item " + r.var(0) + ".");
            }
            return new Reply(200, "application/json; charset=utf-8", served(f, r));
        });

        // GET /web/{page} -> a file data/web/{page} as it is, or the page {page} of
        //   data/web/pages.json ({title, body}) as a simple HTML document; {base} replaced
        s.on("GET", "/web/*", Access.OPEN, r -> {
            Path f = file(s.dataDir.resolve("web"), r.var(0));
            if (f != null && !r.var(0).equals("pages.json")) {
                String name = f.getFileName().toString();
                String type = name.endsWith(".json") ? "application/json" : name.endsWith(".js") ? "text/javascript"
                        : name.endsWith(".css") ? "text/css" : "text/html";
                return new Reply(200, type + "; charset=utf-8", served(f, r));
            }
            String name = r.var(0).endsWith(".html") ? r.var(0).substring(0, r.var(0).length() - 5) : r.var(0);
            JsonObject page = page(s, name);
            if (page == null) {
                return BankServer.html(404, "<!DOCTYPE html><html><body><h1>Page not found</h1></body></html>");
            }
            String title = page.get("title").getAsString();
            return BankServer.html(200, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                    + page.get("body").getAsString() + "</body></html>").replace("{base}", r.base()));
        });

        // GET /img/{name}.png -> a small generated PNG (colour taken from the name)
        s.on("GET", "/img/*", Access.OPEN, r -> new Reply(200, "image/png", png(r.var(0))));
    }

    /** A page {title, body} from data/web/pages.json, or null. */
    static JsonObject page(BankServer s, String name) throws IOException {
        JsonObject pages = State.read(s.dataDir.resolve("web/pages.json"));
        return pages.has(name) ? pages.getAsJsonObject(name) : null;
    }

    /** A plain file directly inside dir, or null (no sub-paths). */
    private static Path file(Path dir, String name) {
        if (name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        Path f = dir.resolve(name);
        return Files.isRegularFile(f) ? f : null;
    }

    private static byte[] served(Path f, Req r) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replace("{base}", r.base())
                .getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject manifest(BankServer s, Req r) throws IOException {
        JsonObject data = new JsonObject();
        List<Path> files;
        try (Stream<Path> list = Files.list(s.dataDir.resolve("content"))) {
            files = list.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            byte[] bytes = served(f, r);
            JsonObject item = BankServer.obj("created", Files.getLastModifiedTime(f).toMillis(),
                    "size", bytes.length, "hash", BankServer.sha256(bytes));
            String name = f.getFileName().toString();
            if (name.equals("minAppVersion.json")) {
                item.add("ANDROID", State.read(f).get("ANDROID"));
                data.add("minAppVersion", item);
            } else {
                data.add(name, item);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("data", data);
        return o;
    }

    private static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        Color c = new Color(60 + (h & 0x7f), 60 + ((h >> 8) & 0x7f), 60 + ((h >> 16) & 0x7f));
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 160, 100);
        g.setColor(c.brighter());
        g.fillRect(0, 70, 160, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
