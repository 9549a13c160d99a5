/*
 * Receives the entries and directories of one status scan run by GitIndexCommand.scanFiles. It
 * counts every entry into a shared one-element array and prints only changed entries. Reported
 * directories go into the shared pending list so that they are scanned in later rounds.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.ChangeType;
import norterex.IndexState;
import norterex.ProgressMonitor;
import norterex.ScanDirectory;
import norterex.ScanEntry;
import norterex.ScanVisitor;
import norterex.WorkingTreeState;
import norterex.WorkingTreeStatus;

class ScanListener extends ScanVisitor {
  final int[] counts;
  final PrintStream output;
  final List pendingDirectories;
  final File directory;

  ScanListener(final ProgressMonitor monitor, final int[] counts, final PrintStream output, final List pendingDirectories, final File directory) {
    super(monitor);
    this.counts = counts;
    this.output = output;
    this.pendingDirectories = pendingDirectories;
    this.directory = directory;
  }

  @Override
  public void onEntry(@NotNull final ScanEntry entry) {
    // The count is taken before any filtering, so the total also includes unchanged files.
    this.counts[0]++;
    final WorkingTreeState workingState = entry.getWorkingTreeState();
    final IndexState indexState = entry.getIndexState();
    // Only entries that are unmodified in the working tree and unchanged in the index are hidden.
    // An entry without index state is always printed, with a blank index column.
    if (WorkingTreeStatus.isUnmodified(workingState.getStatus()) && indexState != null && indexState.getChangeType() == ChangeType.UNCHANGED) {
      return;
    }
    final char workingSymbol = workingState.getStatus().getSymbol();
    final char indexSymbol = indexState != null ? indexState.getChangeType().getSymbol() : ' ';
    // Line format: two spaces, the working-tree symbol, a space, the index symbol, three spaces,
    // then the path.
    this.output.println("  " + workingSymbol + " " + indexSymbol + "   " + entry.getPath());
  }

  @Override
  public void onDirectory (@NotNull final ScanDirectory entry) {
    // The reported directory path is resolved against the directory being scanned, which gives the
    // next directory to scan.
    this.pendingDirectories.add(new File(this.directory, entry.getDirectory().getPath()));
  }
}
