/*
 * Checks how ToolRegistry creates and keeps tools.yml in a temporary settings directory. A first
 * start writes all default tools. A removal saved through updateTools survives a new registry made
 * on the same directory. loadTools refuses a YAML file that has no tools section.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The external tools' registry in tools.yml, as the start creates and refreshes it.
 */
class ToolRegistryTest {
  @TempDir
  Path settings;

  @Test
  void aFreshSettingsDirectoryGetsTheDefaultToolsAndADeletedOneStaysAway() throws IOException {
    // The registry is refreshed with a supplier that yields null, and the test then expects
    // tools.yml to exist with every default name in it.
    final ToolRegistry registry = ToolRegistry.create(settings, new ConfigStore(), Collections.emptySet());
    registry.refreshTools(() -> null);

    final String file = Files.readString(settings.resolve("tools.yml"));
    for (String name : List.of("Format Patch", "Apply Patch", "Verify Database", "Fast-Forward Merge", "Git Version", "Git-LFS Version", "Git Config")) {
      assertTrue(file.contains(name), name + " in " + file);
    }

    final List<Tool> kept = new ArrayList<>(registry.getTools());
    kept.removeIf(tool -> tool.getName().equals("Git-LFS Version"));
    registry.updateTools(kept);

    // A second registry on the same directory acts as a restart: the deleted default must not come
    // back, while the others stay.
    final ToolRegistry restarted = ToolRegistry.create(settings, new ConfigStore(), Collections.emptySet());
    restarted.refreshTools(() -> null);
    assertFalse(restarted.getTools().stream().anyMatch(tool -> tool.getName().equals("Git-LFS Version")));
    assertTrue(restarted.getTools().stream().anyMatch(tool -> tool.getName().equals("Git Version")));
  }

  @Test
  void aFileWithoutToolsSectionIsRejected() throws IOException {
    // The content is valid YAML with only an unrelated key, so the test expects the format message
    // rather than a parse error.
    final Path file = Files.writeString(settings.resolve("other.yml"), "windows: {}\n");

    assertEquals("Unsupported file format.", assertThrows(IOException.class, () -> ToolRegistry.loadTools(file)).getMessage());
  }
}
