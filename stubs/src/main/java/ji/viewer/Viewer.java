// Stand-in for the document viewer that loads the filters: Viewer <document> <output folder>.
// It picks the registered filter that takes the document, opens it and draws each page into
// <output folder>/page-N.png.
package ji.viewer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.ServiceLoader;

import javax.imageio.ImageIO;

import ji.document.datasource.DataSource;
import ji.filter.DocumentFilter;
import ji.filter.FilterEnvironment;
import ji.filter.FontProvider;
import ji.io.SeekableInput;

public class Viewer {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: Viewer <document> <output folder>");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        File document = new File(args[0]);
        File folder = new File(args[1]);

        DocumentFilter filter = null;
        try (SeekableInput input = new SeekableInput(document)) {
            for (DocumentFilter candidate : ServiceLoader.load(DocumentFilter.class)) {
                if (candidate.probeFormat(input) == 1) {
                    filter = candidate;
                    break;
                }
            }
        }
        if (filter == null) {
            System.out.println("No filter takes " + document);
            System.exit(1);
        }

        filter.initialize(new FilterEnvironment(), Collections.emptyMap(), new FontProvider(),
                pagination -> System.out.println("Pagination " + pagination.getState() + ": "
                        + pagination.getPageCount() + " pages"));
        filter.activate();
        DataSource source = new DataSource(document.getPath(), Files.readAllBytes(document.toPath()));
        if (!filter.openDocument(source, document.getName())) {
            System.out.println("Cannot open " + document + ": error " + filter.getListener().getErrorCode());
            System.exit(1);
        }
        System.out.println(filter.getDisplayName() + " document, " + filter.getPageCount() + " pages");

        folder.mkdirs();
        for (int page = 1; page <= filter.getPageCount(); page++) {
            int width = (int) Math.ceil(filter.getPageWidth(page));
            int height = (int) Math.ceil(filter.getPageHeight(page));
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            int status = filter.renderPage(g, page, 1f, new Rectangle(0, 0, width, height));
            g.dispose();
            File png = new File(folder, "page-" + page + ".png");
            ImageIO.write(image, "png", png);
            System.out.println("Page " + page + " (status " + status + "): " + png);
        }
        filter.closeDocument();
        filter.deactivate();
    }
}
