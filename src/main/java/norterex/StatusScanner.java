/*
 * Computes the Git working-tree status of a repository and delivers it as file, directory and
 * submodule records to a StatusReport. The static factories read repository config (ignorecase,
 * sparsecheckout, precomposeunicode and the global excludes file) and the two properties, then
 * build an unscanned instance. scan() must run next: it refreshes the index state and stores the
 * path filter, IndexStatus, FilterSettings and LfsLocks. scanPaths() then loads ignore, sparse and
 * attribute rules and walks the file system with a StatusFileVisitor that holds this instance. The
 * package-visible visitEntry, processEntry and emitEntries classify each path, report it and
 * record it in a ScanSummary.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusScanner {

    /**
     * Public, static and mutable, so one value governs every instance. When true, emitEntries
     * records each reported path, scanPaths checks those paths against the summary, and
     * resolveRelative compares real paths.
     */
    public static boolean assertionsEnabled = Settings.getBoolean("core.status.assertions", Environment.isDevelopment());
    static final Logger log = LoggerFactory.getLogger("norterex.status.scanner");

    /**
     * A null value turns traceStatus off. Otherwise its lowercased form is compared with the end
     * of each submodule path.
     */
    private static final String tracePath = Settings.getString("status.tracePath", null);

    /**
     * If disabled, then untracked directories are not scanned into.
     */
    private static final BooleanProperty scanUntrackedProp =
      new @QPropDescB(key = "status.scanUntrackedDirectories", def = true, needsRestart = false, desc="Set to 'false' to not scan into untracked directories.") ScanUntrackedDirectoriesProperty();
    /**
     * Read again on each forRepository or forTree call, so a change applies to the next scanner.
     * create() also requires Git-LFS to be enabled for the repository.
     */
    private static final BooleanProperty evaluateLfsLockableProp =
      new @QPropDescB(key = "status.evaluateLfsLockableState", def = false, needsRestart = false, desc="To evaluate and display Git-LFS 'lockable' state, set this property to `true`. This may result in significantly slower refreshing, though, depening on the size of your `.gitattributes` files.") EvaluateLfsLockableStateProperty();

    /**
     * When set, log() writes every message at info level and isLogEnabled() returns true. No
     * method in this class clears it again.
     */
    private static boolean verbose;

    /**
     * Once switched on here, nothing in this class turns it off again.
     */
    public static void enableAssertions() {
        assertionsEnabled = true;
    }

    public static void enableVerbose() {
        verbose = true;
    }

    /**
     * Returns a scanner that has not scanned yet. Callers must call scan() before scanPaths(),
     * which relies on the filter and rules that scan() stores.
     */
    public static StatusScanner forRepository(final IndexSnapshot indexSnapshot, @NotNull final RepositoryConnection connection) throws StreamException {
        return StatusScanner.create(indexSnapshot, connection, scanUntrackedProp.getValue(), evaluateLfsLockableProp.getValue());
    }

    /**
     * Builds a scanner from the repository's config and connection. The ScanSession is started
     * before the work-tree check runs, so it is already started if that check throws.
     */
    private static StatusScanner create(final IndexSnapshot indexSnapshot,
        @NotNull final RepositoryConnection connection, final boolean useUntrackedDirectoriesProp,
                                        final boolean evaluateLfsLockableProp) throws StreamException{
        final ScanSession scanSession = new ScanSession();
        scanSession.start();

        final RepositoryContext repositoryContext = connection.getRepositoryContext();
        // Bare repositories have no files to compare, so they are rejected here.
        if (!repositoryContext.hasWorkTree()) {
            throw new StreamException("Repository has no working tree.");
        }

        final Repository repository = repositoryContext.getRepository();

        // The core.* booleans default to false when the key is absent from the config.
        final boolean ignoreCase = RepositoryContext.getConfigBoolean(repositoryContext.getRepository(), "core", "ignorecase", false);
        boolean sparseCheckout = RepositoryContext.getConfigBoolean(repository, "core", "sparsecheckout", false);
        // Stays null on other platforms; pathToString precomposes only on an explicit TRUE, so
        // null and FALSE both leave paths as they are.
        final Boolean precomposeUnicode =
          PlatformUtil.isMacOS() ? RepositoryContext.getConfigBoolean(repository, "core", "precomposeunicode", false) : null;

        final boolean attributesSupported = connection.isAttributesSupported();

        final org.eclipse.jgit.util.FS fileSystem = repositoryContext.getFileSystem();

        final IndexState indexState = IndexState.create(indexSnapshot, repositoryContext.getRepository(), fileSystem);
        final File workTreeDir = repositoryContext.getWorkTree();
        final WorkTree workTree = new WorkTree(workTreeDir);
        final File gitDir = repositoryContext.getGitDir();
        @Nullable
        final File excludeFile = getGlobalExcludesFile(repositoryContext.getWorkTree(), repositoryContext.getConfig(), fileSystem);
        // Lockable state needs both the property and a repository with LFS enabled. If either is
        // off, createEntries skips the lockable attribute lookup for each file.
        final boolean evaluateLfsLockable = evaluateLfsLockableProp && repositoryContext.isLfsEnabled();

        return new StatusScanner(workTree, gitDir, indexState, ignoreCase, useUntrackedDirectoriesProp, evaluateLfsLockable,
            connection.getLfsStates(), sparseCheckout, precomposeUnicode, attributesSupported, excludeFile, fileSystem, connection.getLfsStateCache(),
            scanSession);
    }

    public static StatusScanner forTree(@NotNull final PathTree tree,
                                        @NotNull final RepositoryConnection connection, @NotNull final CancelCheck interruptable){
        return StatusScanner.forTreeWithOptions(tree, connection, interruptable, scanUntrackedProp.getValue(), evaluateLfsLockableProp.getValue());
    }

    @SneakyThrows
    public static StatusScanner forTreeWithOptions(@NotNull final PathTree tree,
                                        @NotNull final RepositoryConnection connection, @NotNull final CancelCheck interruptable,
                                        boolean scanUntrackedProp, boolean evaluateLfsLockableProp) {
        try {
            // The index is requested with argument true; a null result has no index to compare
            // against, so it ends the call.
            final IndexFile dirCache = connection.getRepositoryContext().getIndex(true);
            if (dirCache == null) {
                throw new StreamException("Repository has no Index.");
            }

            final StatusScanner scanner = create(dirCache.getSnapshot(), connection, scanUntrackedProp, evaluateLfsLockableProp);
            // This filter becomes the scanner's stored pathFilter. Later scanPaths calls must pass
            // filters that it contains, or the assertion in scanPaths fails.
            scanner.scan(new PathFilter(tree.getRoots(), scanner.ignoreCase), connection, interruptable, connection.getTransitionId());
            return scanner;
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    /**
     * The effective global user excludes file is located in 'core.excludesfile',
     * '$XDG_CONFIG_HOME/git/ignore' or '$HOME/.config/git/ignore'.
     *
     * @param workTree   the work tree
     * @param config     the config
     * @param fileSystem the file system instance
     * @return either the global excludes file, or null if none is found
     */
    @Nullable
    public static File getGlobalExcludesFile(@NotNull final File workTree, @NotNull final StoredConfig config, @NotNull final org.eclipse.jgit.util.FS fileSystem) {
        // Tries the sources in a fixed order: an explicit core.excludesfile, then
        // $XDG_CONFIG_HOME/git/ignore, then ~/.config/git/ignore. Only the "~name/" branch can
        // return null. No branch checks that the file exists.
        String userExcludesFileStr = config.getString("core", null, "excludesfile");
        if (userExcludesFileStr != null) {
            // Example: "~/ignore" resolves to the user's home directory plus "ignore". The "~/"
            // prefix is cut with substring(2).
            if (userExcludesFileStr.startsWith("~/")) {
                final File home = getHomeDir(fileSystem);
                return new File(home, userExcludesFileStr.substring(2));
            }
            // Example: with home /home/me and "~other/git/ignore", userName is "other". The result
            // is /home/other plus "/git/ignore", and File treats the leading slash of the child as
            // relative. A bare "~name" without a slash skips this branch and is resolved below as
            // a relative name.
            if (userExcludesFileStr.startsWith("~") && userExcludesFileStr.contains("/")) {
                String userName = userExcludesFileStr.substring(1, userExcludesFileStr.indexOf("/"));
                // The directory that holds other users' homes is taken to be the parent of the
                // current home. A home at the file-system root has no parent, so the method
                // returns null.
                File homesDir = getHomeDir(fileSystem).getParentFile();
                if (homesDir == null) return null;
                File homeDir = new File(homesDir, userName);
                return new File(homeDir, userExcludesFileStr.substring(userExcludesFileStr.indexOf("/")));
            }
            // A relative setting is resolved against the work tree, not the process's current
            // directory.
            File userExcludesFile = new File(userExcludesFileStr);
            if (userExcludesFile.isAbsolute()) {
                return userExcludesFile;
            } else {
                return new File(workTree, userExcludesFileStr);
            }
        }

        // Reached only when core.excludesfile is unset; the XDG location wins over the home
        // fallback whenever that variable is set.
        final String xdgHome = System.getenv("XDG_CONFIG_HOME");
        if (xdgHome != null) return new File(xdgHome, "git/ignore");
        return new File(getHomeDir(fileSystem), ".config/git/ignore");
    }

    /**
     * Returns early when .git/lfs/objects is missing or empty, so repositories without local LFS
     * objects do no update work.
     */
    public static void updateLfsStates(@NotNull final RepositoryContext repositoryContext, @NotNull final LfsStateCache lfsState) {
        final File lfsDir = new File(repositoryContext.getGitDir(), "lfs/objects");
        if (!lfsDir.isDirectory()) {
            return;
        }

        // File.list() returns null on an I/O error, which is treated the same as an empty
        // directory.
        final String[] lfsDirList = lfsDir.list();
        if ((lfsDirList == null) || (lfsDirList.length == 0))
        {
            return;
        }

        log.info("Updating Git-LFS states");

        // The context must also be a WorkTreeProvider; otherwise this cast throws
        // ClassCastException.
        new LfsStateUpdater(new WorkTree(((WorkTreeProvider) repositoryContext).getWorkTreeDir()), lfsState)
                .update(false);
    }

    /**
     * Stores configuration only. excludeRules, indexStatus, lfsLocks, pathFilter, ignoreRules and
     * attributeRules stay null until scan() and scanPaths() fill them.
     */
    private StatusScanner(final WorkTree workTree, final File gitDir, final IndexState indexState,
                          final boolean ignoreCase, final boolean descendUntracked, boolean evaluateLfsLockable, final LfsStates lfsStates,
                          final boolean sparseCheckout,
                          @Nullable final Boolean precomposeUnicode,
                          final boolean attributesSupported,
                          @Nullable final File excludeFile, final org.eclipse.jgit.util.FS fileSystem,
                          final LfsStateCache lfsState, final ScanSession scanSession) {
        this.workTree = workTree;
        this.gitDir = gitDir;
        this.indexState = indexState;
        this.ignoreCase = ignoreCase;
        this.descendUntracked = descendUntracked;
        this.lfsStates = lfsStates;
        this.sparseCheckout = sparseCheckout;
        this.precomposeUnicode = precomposeUnicode;
        this.attributesSupported = attributesSupported;
        this.excludeFile = excludeFile;
        this.fileSystem = fileSystem;
        this.lfsState = lfsState;
        this.scanSession = scanSession;
        this.evaluateLfsLockable = evaluateLfsLockable;
    }

    /**
     * Returns the filter stored by the most recent scan(); before any scan() it returns null.
     */
    @NotNull
    public PathFilter getPathFilter() {
        return pathFilter;
    }

    @NotNull
    public IndexState getIndexState() {
        return indexState;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    /**
     * Refreshes the index state and the index status for the given path filter.
     * The paths themselves are scanned afterwards by {@link #scanPaths(PathFilter, StatusReport)}.
     *
     * @param pathFilter The path filter for this scan.
     * @param connection Connection to the Repository.
     * @param context    The interrupt context.
     * @param id         The transition id passed on to the working tree state.
     * @throws StreamException if the refresh fails
     */
    public void scan(final PathFilter pathFilter, final RepositoryConnection connection,
                     final CancelCheck context, final TransitionId id) throws StreamException {
        if (log.isDebugEnabled()) {
            log.debug("Scanning " + pathFilter + " (ignoreCase=" + ignoreCase + ")");
        }
        // Two roots are in use: the context's work tree feeds the IndexView, and this scanner's
        // WorkTree root is the fallback when the working-tree state fails to load.
        final RepositoryContext repositoryContext = connection.getRepositoryContext();
        final Repository repository = repositoryContext.getRepository();

        File workTreeDir = repositoryContext.getWorkTree();
        File workTree = this.workTree.getRoot();

        try {
            // The index state must be refreshed first, because the IndexView below is built from
            // its entries. The LFS include and exclude patterns go in so the refresh can tell
            // which entries LFS manages.
            indexState.refresh(pathFilter, ignoreCase, lfsStates.getIncludePatterns(),
                lfsStates.getExcludePatterns(), repository, context, scanSession);
        } catch (IOException e) {
            throw new StreamException(e);
        }

        // Stored only after a successful refresh; if refresh throws, the previous filter stays in
        // place.
        this.pathFilter = pathFilter;
        final IndexView index = new IndexView(workTreeDir, fileSystem, repositoryContext.getConfig(), IndexSnapshot.of(indexState.getEntries()));
        WorkingTreeState workingTree;
        // A failure to load the working-tree state does not abort the scan. The error is logged
        // and a state for the bare directory is used instead.
        try {
            workingTree = WorkingTreeState.load(index, true, id);
        } catch (StreamException e) {
            workingTree = WorkingTreeState.forDirectory(workTree);
            log.error(e.getMessage());
        }

        // The IndexStatus built here is what getModifiedPaths, classify, hasChanges and
        // createSubmoduleStatus read, so they all reflect the latest scan().
        indexStatus = IndexStatus.create(index, indexState, workingTree, ignoreCase);

        final StoredConfig c = repositoryContext.getConfig();
        // Rebuilt on each scan() from the current config; createFilter and createEntries read it.
        excludeRules = new FilterSettings(workTreeDir, c, lfsState);

        // Locks are reloaded on each scan(), so lock states reflect the repository at scan time
        // and not at construction.
        lfsLocks = LfsLocks.load(repositoryContext);
    }

    /**
     * Walks the work tree below the given path filter and reports the status of each entry.
     *
     * @return the summary of the scanned paths, or null if there is no index state
     */
    @Nullable
    @SneakyThrows
    public ScanSummary scanPaths(@NotNull final PathFilter pathFilter, @NotNull final StatusReport report) {
        // Precondition: the filter must lie within the one given to scan(), because the index data
        // was refreshed only for that one.
        Assertions.assertTrue(this.pathFilter.contains(pathFilter));
        if (indexState == null) {
            return null;
        }

        // Each call starts a fresh scan and clears reportedPaths, so the assertion check at the
        // end compares only this walk's output.
        scanSession.beginScan();
        reportedPaths.clear();
        final boolean logEnabled = isLogEnabled(false);
        if (logEnabled)
            log("Starting scanning for " + pathFilter + " (attributesSupported=" + attributesSupported + ";evaluateLfsLockableState=" + evaluateLfsLockable + ")", false);

        Cleanup.run();
        try {
            // info/exclude and info/sparse-checkout are read from the directory returned by
            // getCommonDir, not straight from gitDir.
            final File infoDir = RepositoryContext.getCommonDir(gitDir);
            final IgnoreRuleSet ignoreRules = IgnoreRuleSet.load(new File(infoDir, "info/exclude"), excludeFile, ignoreCase);
            // Without sparse checkout this stays null. isInSparseCheckout then treats every path
            // as included.
            final IgnoreRuleSet sparseCheckoutRules =
                    sparseCheckout ? IgnoreRuleSet.loadSparse(new File(infoDir, "info/sparse-checkout"), RuleMode.EXCLUDE, RepoPath.ROOT, null, ignoreCase) : null;
            // With attributes unsupported, an empty rule set is used, so attribute lookups still
            // work but match nothing.
            final AttributeRuleSet attrRules = attributesSupported ? AttributeRuleSet.load(workTree.getRoot()) : AttributeRuleSet.empty();

            final ScanSummary summary = new ScanSummary();

            final Path rootPath = workTree.getRoot().toPath();
            // If the work-tree root is a symbolic link, the walk starts at its real target;
            // isLinkedDir records that case. Both roots go to the visitor, which makes
            // resolveRelative's mapping possible.
            final Path workPath = resolveRealDirectory(rootPath);
            final boolean isLinkedDir = !Objects.equals(workPath, rootPath);

            final PathConverter converter = new PathConverter(workPath, indexState, precomposeUnicode);

            // Stored on the instance, not local, because isIncluded and createFilter read these
            // rules after the walk.
            this.ignoreRules = IgnoreMatcher.create(workPath, ignoreRules, ignoreCase);
            this.attributeRules = new AttributeMatcher(workPath, attrRules);

            final IgnoreMatcher sparseCheckoutIgnoreRules = (sparseCheckoutRules != null) ? IgnoreMatcher
                    .createSparse(workPath, sparseCheckoutRules)
                    : null;

            // A one-element array gives the visitor a flag it can set while the walk runs and this
            // method can read after it returns.
            final boolean[] interrupted = new boolean[]{false};
            final Set<RepoPath> skippedDirs = new HashSet<>();
            // Without FileVisitOption.FOLLOW_LINKS the walk does not follow symbolic links found
            // inside the tree; Integer.MAX_VALUE places no depth limit.
            Files.walkFileTree(workPath, EnumSet.noneOf(FileVisitOption.class), Integer.MAX_VALUE, new StatusFileVisitor(this, report, interrupted, workPath, pathFilter, converter, sparseCheckoutIgnoreRules, summary, isLinkedDir, rootPath, skippedDirs));

            // A cancelled walk may have reported only part of the tree, so no summary is returned.
            if (interrupted[0]) {
                throw new ScanCancelledException();
            }

            // endScan is reached only after a complete, uncancelled walk; any exception thrown
            // before it leaves the session's scan open.
            Assertions.assertTrue(converter.isConsistent());
            scanSession.endScan();

            // Every path sent through emitEntries must also appear in the summary. If one is
            // missing, a dump of the problem path, the scanned tree and all sent paths is thrown.
            if (assertionsEnabled) {
                for (RepoPath path : this.reportedPaths) {
                    if (!summary.contains(path)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("PROBLEM:\n");
                        sb.append(path.getPath());
                        sb.append("\n");

                        sb.append("SCANNED:\n");
                        PathTree treeSummary = summary.getTree();
                        for (RepoPath desc : (Set<RepoPath>) treeSummary.getPaths()) {
                            sb.append(desc);
                            sb.append(": ");
                            sb.append(treeSummary.get(desc));
                            sb.append("\n");
                        }

                        sb.append("SENT:\n");
                        for (RepoPath desc : this.reportedPaths) {
                            sb.append(desc + "\n");
                        }

                        throw new DuplicateElementException(sb.toString());
                    }
                }
            }

            // The summary holds every path and directory action recorded during the walk.
            return summary;
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    public IgnoreMatcher getIgnoreRules() {
        return ignoreRules;
    }

    /**
     * Collects paths whose IndexStatus pair has a second element other than UNCHANGED; paths
     * without a status are left out. indexStatus is set by scan(), so scan() must run first.
     */
    public Set getModifiedPaths() {
        final Set paths = new HashSet();
        for (final RepoPath key : (Set<RepoPath>) indexStatus.getPaths()) {
            final Pair status = indexStatus.getStatus(key);
            if (status == null) continue;
            if (status.getSecond() == ChangeKind.UNCHANGED) continue;
            paths.add(key);
        }
        return paths;
    }

    public boolean isLfsEnabled() {
        return indexState.isLfsEnabled();
    }

    public ScanSession getScanSession() {
        return scanSession;
    }

    @NotNull
    LfsInfo getLfsInfo() {
        return indexState.getLfsInfo();
    }

    /**
     * Combines attributeRules from scanPaths() with excludeRules from scan(), so both must have
     * run before this is called.
     */
    @NotNull
    CleanFilter createFilter(final long comparisonMillis) {
        return CleanFilter.create(workTree.getRoot(), attributeRules, comparisonMillis, attributesSupported, excludeRules);
    }

    /**
     * Visits the given index entry below the given directory and, for directories, its children.
     * Files and submodules are reported through the given callback.
     *
     * @param dirPath              the path of the parent directory
     * @param dirDecision          the action decided for the parent directory, may be null
     * @param dirInfo              the index entry to visit
     * @param report               Callback for the created entries.
     * @param ignoreRules          the ignore rules
     * @param sparseCheckoutIgnore sparse checkout rules
     * @param attributeRules       the attribute rules
     * @param pathFilter           the path filter
     * @param summary              the scan summary
     * @param visitedPaths         the paths visited so far
     */
    final void visitEntry(@NotNull final RepoPath dirPath, @Nullable final DirectoryAction dirDecision,
                    @NotNull final IndexEntry dirInfo,
                    @NotNull final StatusReport report, @NotNull final IgnoreMatcher ignoreRules,
                    @Nullable final IgnoreMatcher sparseCheckoutIgnore,
                    final AttributeMatcher attributeRules,
                    final PathFilter pathFilter, ScanSummary summary, @NotNull final Set visitedPaths) throws IOException, StreamException {
        // Each index entry may be visited only once; a second visit throws. The flag is set before
        // the checks below, so even a skipped entry counts as processed.
        if (dirInfo.isProcessed()) {
            throw new FileAccessException("missing-entry-already-processed", dirInfo.getPath().getPath());
        }

        dirInfo.setProcessed(true);
        // The child path is built from the parent path and the entry's name, not taken from the
        // entry's stored path.
        final RepoPath path = RepoPath.child(dirPath, dirInfo.getPath().getName());
        // visitedPaths removes duplicates; a repeated path returns quietly without reporting
        // anything.
        if (!visitedPaths.add(path)) {
            return;
        }

        // files and submodules only update the summary if the parent has no explicit action
        final boolean updateKnownFiles = dirDecision == null || dirDecision == DirectoryAction.DEFAULT;

        // Files are passed on only when the filter accepts them. They are given a synthetic FILE
        // record and no companion chunk, so emitEntries compares them as plain files.
        if (dirInfo.getType() == EntryType.file) {
            if ((pathFilter.accepts(path, true))) {
                emitEntries(path, new SimpleFileInfo(path, FileType.FILE), dirInfo, null, ignoreRules, sparseCheckoutIgnore, attributeRules, (updateKnownFiles ? summary : null), report);
            }
            return;
        }

        // Submodules follow the same rule as files: reported only if accepted, and counted in the
        // summary only when the parent has no explicit action.
        if (dirInfo.getType() == EntryType.submodule) {
            if (pathFilter.accepts(path, true)) {
                processSubmodule(path, sparseCheckoutIgnore, (updateKnownFiles ? summary : null), report);
            }
            return;
        }

        // A directory is skipped entirely when the filter neither includes it nor assigns it an
        // action.
        final DirectoryAction decision = pathFilter.getAction(path, false);
        if (!pathFilter.includes(path) && decision == null) {
            return;
        }

        // A directory with no action is descended into without being reported. One with an action
        // goes through processEntry, which uses the index-only classification (checkWorkTree
        // false) and may stop the descent.
        boolean descend = true;
        if (decision != null) {
            descend = processEntry(path, decision, ignoreRules, sparseCheckoutIgnore, indexStatus, false, false, workTree, fileSystem, summary, report);
        }

        // The children receive this directory's decision as their dirDecision, so an explicit
        // action here stops their own summary updates.
        if (descend) {
            final IndexEntry[] dirInfos = dirInfo.getChildren();
            for (final IndexEntry childInfo : dirInfos) {
                visitEntry(path, decision, childInfo, report, ignoreRules, sparseCheckoutIgnore, attributeRules, pathFilter, summary, visitedPaths);
            }
        }
    }

    /**
     * Reports index entries below the task's folder whose status is MISSING. Example: folder a
     * with missing a/b/c/sub, where a/b is not a scanned entry and "b" is not among missingNames.
     * Then a/b/c and a/b are reported as tracked directories with DEFAULT, and a/b/c/sub as a
     * MISSING submodule.
     */
    private void processMissing(DirectoryScan scanAction, ScanSummary summary, StatusReport report) {
        if (scanAction.skipped) {
            return;
        }

        ScanTask scanTask = scanAction.task;
        // Nothing is reported unless the index status tracks missing entries and
        // WorkingTreeState.reportMissingDirectories is on.
        if (!indexStatus.tracksMissingEntries() || !WorkingTreeState.reportMissingDirectories) {
            return;
        }

        final RepoPath folderPath = scanTask.getPath();

        // Paths of entries the task still holds; a missing path whose top-level child is among
        // them is skipped.
        final Set existingPaths = new HashSet();
        for (IndexEntry entry : scanTask.getEntries()) {
            existingPaths.add(entry.getPath());
        }

        final Set missingSubmodules = new HashSet();
        final Set deletedDirSet = new HashSet();
        // Sorting in tree order makes the visit order, and with it the report order,
        // deterministic.
        for (RepoPath path : (List<RepoPath>) CollectionUtils.sorted(indexStatus.getPaths(), PathComparator.TREE_ORDER)) {
            final RepoPath relative = path.relativeTo(folderPath);
            if (relative == null || relative.isRoot())
                continue;

            final Pair status = this.indexStatus.getStatus(path);
            if (status == null) continue;
            if (status.getSecond() != ChangeKind.MISSING)
                continue;

            // For a/b/c/sub relative to a, the top-level part is b, so deletedPath is a/b.
            final RepoPath pathInFolder = Assertions.assertNotNull(relative.getTopLevel());
            final RepoPath deletedPath = RepoPath.concat(folderPath, pathInFolder);
            // Names already handled as missing by the directory scan are skipped, so they are not
            // reported twice.
            if (scanAction.missingNames.contains(Assertions.assertNotNull(pathInFolder).getName()))
                continue;

            if (existingPaths.contains(deletedPath))
                continue;

            // Collects each ancestor between the missing path and the folder, without the folder
            // itself, as a deleted directory.
            RepoPath refPath = path.getParent();
            while (!refPath.equals(folderPath)) {
                deletedDirSet.add(refPath);
                refPath = refPath.getParent();
            }

            // The missing path itself is reported as a submodule, not as a directory, so it is
            // kept out of the directory set here.
            deletedDirSet.remove(path);
            missingSubmodules.add(path);
        }

        // Directories are reported before submodules, each group in tree order.
        for (RepoPath path : (List<RepoPath>) CollectionUtils.sorted(deletedDirSet, PathComparator.TREE_ORDER)) {
            reportDecision(new DirectoryDecision(path, path, DirectoryState.TRACKED), DirectoryAction.DEFAULT, report);
            summary.put(path, DirectoryAction.DEFAULT);
        }
        for (RepoPath path : (List<RepoPath>) CollectionUtils.sorted(missingSubmodules, PathComparator.TREE_ORDER)) {
            reportSubmodule(new SubmoduleStatus(path, path, null, ChangeKind.MISSING), report);
            summary.add(path);
        }
    }

    /**
     * Processes a directory and reports its decision.
     *
     * @param path                 The path to the visited directory.
     * @param action               The decision for this specific directory entry.
     * @param ignoreRules          The ignore rules.
     * @param sparseCheckoutIgnore The rules for sparse checkout. May be null in case sparse checkout is not enabled.
     * @param report               The callback for the reported entries.
     * @return whether the directory should be descended into
     */
    final boolean processEntry(@NotNull final RepoPath path,
                         @NotNull final DirectoryAction action,
                         @NotNull final IgnoreMatcher ignoreRules,
                         @Nullable final IgnoreMatcher sparseCheckoutIgnore,
                         @NotNull final IndexStatus indexStatus,
                         final boolean checkWorkTree, final boolean ignoreGitRep,
                         final WorkTree workTree, final org.eclipse.jgit.util.FS fs,
                         ScanSummary summary, @NotNull final StatusReport report) throws IOException {
        // A null decision means either a nested repository or, in index-only mode, a directory
        // without changes. Only the nested repository is reported, and only when ignoreGitRep is
        // false. Neither case is descended into.
        final DirectoryDecision decision = classify(path, checkWorkTree, workTree, indexState, ignoreRules, indexStatus, fs);
        if (decision == null) {
            // A nested repository is recorded with DEFAULT so the walk does not treat its contents
            // as part of this repository.
            if (isNestedRepository(path, workTree, fs) && !ignoreGitRep) {
                reportSubmodule(new SubmoduleStatus(path, path, null, ChangeKind.NESTED_REPOSITORY), report);
                summary.put(path, DirectoryAction.DEFAULT);
            }
            return false;
        }

        final DirectoryState state = decision.getState();

        // A skipped directory outside the sparse checkout is neither reported nor entered. One
        // inside it falls through and is reported and descended like a tracked directory.
        if ((state == DirectoryState.SKIPPED) && !isInSparseCheckout(path, sparseCheckoutIgnore)) {
            log(" ... is skipped.", false);
            return false;
        }

        // Every decision that reaches this point is reported before the checks that decide on
        // descent.
        reportDecision(decision, action, report);

        // Ignored directories are reported once, and their contents are not scanned.
        if (state == DirectoryState.IGNORED) {
            log(" ... is ignored.", false);
            summary.put(path, DirectoryAction.DEFAULT);
            return false;
        }

        // With the untracked-directories property off, the untracked directory itself is still
        // reported, but not its contents.
        if ((state == DirectoryState.UNTRACKED) && !descendUntracked) {
            log(" ... is untracked, but not descending into untracked.", false);
            summary.put(path, DirectoryAction.DEFAULT);
            return false;
        }

        // ... otherwise we should delve into it and decide for each sub-path what to do.
        summary.put(path, action);
        // Only here does the summary receive the caller's action instead of DEFAULT.
        return true;
    }

    /**
     * The report is also passed to createEntries as its CancelCheck context. Every status it
     * returns is reported. Each is also added to the summary when one is given, and to
     * reportedPaths when assertions are on.
     */
    final void emitEntries(RepoPath path, FileInfo fileEntry, IndexEntry infoEntry, @Nullable final List indexInfoChunk , @NotNull final IgnoreMatcher ignoreRules, @Nullable final IgnoreMatcher sparseCheckoutRules, final AttributeMatcher attributeRules, @Nullable final ScanSummary summary,  @NotNull final StatusReport report) throws IOException, StreamException {
        final List contentEntries = createEntries(path, fileEntry, infoEntry, indexInfoChunk, indexState, ignoreRules, sparseCheckoutRules, attributeRules, excludeRules, lfsLocks, this.evaluateLfsLockable, workTree, fileSystem, report);
        // The first status is the file itself; any following ones are companion entries from the
        // same chunk.
        for (final FileStatus contentEntry : (List<FileStatus>) contentEntries) {
            report(contentEntry, report);
            final RepoPath entryPath = contentEntry.getPath();
            if (summary != null) summary.add(entryPath);
            if (assertionsEnabled) reportedPaths.add(entryPath);
        }
    }

    /**
     * A path with no index status gets no submodule report, but it is still added to the summary
     * when one is given.
     */
    private void processSubmodule(@NotNull final RepoPath path,
                                  @Nullable final IgnoreMatcher sparseCheckoutIgnore,
                                  @Nullable final ScanSummary summary, @NotNull final StatusReport report) throws IOException {
        final SubmoduleStatus submoduleStatus = createSubmoduleStatus(path, indexState, indexStatus, sparseCheckoutIgnore);
        if (isLogEnabled(false)) {
            log(" Submodule status for " + path + " is " + submoduleStatus, false);
        }
        if (submoduleStatus != null) {
            traceStatus(submoduleStatus, workTree);
            reportSubmodule(submoduleStatus, report);
        }
        if (summary != null) {
            summary.add(path);
        }
    }

    /**
     * Returns whether the path is neither skipped nor ignored.
     *
     * @return true if the path is supposed to be added into the summary
     */
    private boolean isIncluded(final RepoPath path) throws IOException {
        // Uses the work-tree classification and the ignore rules stored by scanPaths(). A null
        // decision, which a nested repository produces, counts as not included.
        final DirectoryDecision decision = classify(path, true, workTree, indexState, ignoreRules, this.indexStatus, fileSystem);
        final DirectoryState state = decision != null ? decision.getState() : null;
        return ((state != null) && (state != DirectoryState.SKIPPED) && (state != DirectoryState.IGNORED));
    }

    /**
     * Checks the on-disk directory at the given path through isRepository.
     */
    private static boolean isNestedRepository(@NotNull final RepoPath path, final WorkTree workTree, final org.eclipse.jgit.util.FS fs) {
        return isRepository(workTree.getFile(path), fs);
    }

    private static void report(@NotNull final FileStatus status, @NotNull final StatusReport callback) {
        if (log.isTraceEnabled()) {
            final char fileStatus = status.getFileState().getKind().getCode();
            final IndexInfo treeEntry = status.getIndexInfo();
            final char treeStatus = treeEntry != null ? treeEntry.getState().getCode() : ' ';
            log.trace("F " + fileStatus + " " + treeStatus + " " + status.getPath() + " [" + status.getResolvedPath() + "]");
        }

        callback.reportFile(status);
    }

    /**
     * Reports the directory together with the action, so the receiver sees both the state and how
     * the walk treats the directory.
     */
    private static void reportDecision(@NotNull final DirectoryDecision decision, @NotNull final DirectoryAction action, @NotNull final StatusReport callback) {
        if (log.isTraceEnabled()) {
            final String status = decision.getState().getLabel();
            log.trace("D " + status + "   " + decision.getPath() + " [" + decision.getResolvedPath() + "]");
        }

        callback.reportDirectory(decision, action);
    }

    /**
     * The index state code is a space when the submodule has no IndexInfo.
     */
    private static void reportSubmodule(@NotNull final SubmoduleStatus status, @NotNull final StatusReport callback) {
        if (log.isTraceEnabled()) {
            final char submoduleStatus = status.getState().getCode();
            final IndexInfo treeEntry = status.getIndexInfo();
            final char treeStatus = treeEntry != null ? treeEntry.getState().getCode() : ' ';
            log.trace("S " + submoduleStatus + " " + treeStatus + " " + status.getPath() + " [" + status.getResolvedPath() + "]");
        }

        callback.reportSubmodule(status);
    }

    /**
     * Follows a chain of links until it reaches a path that is not a link. Example: /w linking to
     * "../real" resolves to /real.
     */
    private static Path resolveRealDirectory(Path path) throws IOException, StreamException {
        while(Files.isSymbolicLink(path)) {
            Path realPath = Files.readSymbolicLink(path);

            // A relative link target is resolved against the link's parent directory, as the file
            // system does.
            if (!realPath.isAbsolute()) {
                realPath = path.getParent().resolve(realPath);
            }

            path = realPath;
        }

        // The final target must be a directory, or the scan cannot start.
        if (!Files.isDirectory(path)) {
            throw new StreamException("Path '" + path + "' is not directory.");
        }

        return path;
    }

    /**
     * Maps a path under the linked root to the same relative path under the real root. Example:
     * root /link, workPath /real and path /link/a/b give /real/a/b.
     */
    private static Path resolveRelative(Path path, Path root, Path workPath) throws IOException {
        Path relative = root.relativize(path);
        Path resolved = workPath.resolve(relative);

        // With assertions on, both paths must have the same real path. Files that no longer exist
        // throw NoSuchFileException, so they are not compared.
        if (assertionsEnabled) {
            try {
                Assertions.assertTrue(resolved.toRealPath().equals(path.toRealPath()));
            } catch (NoSuchFileException ignored) {
                // paths that do not exist cannot be compared
            }
        }
        return resolved;
    }

    /**
     * Builds the file record used for comparison: the size and modification time from the
     * attributes, a platform-specific creation or change time, an executable flag and the link
     * target for symbolic links.
     */
    static FileEntry createFileEntry(final Path path, final BasicFileAttributes attributes, RepoPath repoPath, final Boolean precomposeUnicode) throws IOException {
        final boolean isLink = attributes.isSymbolicLink();
        final long creationTime;
        final boolean isExecutable;
        // Windows has no POSIX execute bit, so files count as not executable and the attribute
        // creation time is used.
        if(PlatformUtil.isWindows()){
            isExecutable = false;
            creationTime = attributes.creationTime().toMillis();
        } else {
            // Permissions are read only for non-links, so a symbolic link is never marked
            // executable.
            final Set permissions = !isLink ? Files.getPosixFilePermissions(path) : null;

            isExecutable =  (permissions != null) && permissions.contains(PosixFilePermission.OWNER_EXECUTE);
            creationTime = FileTimes.getChangeTime(path, attributes);
        }

        // The link target is stored as text; the macOS precomposition setting applies to it as it
        // does to other paths.
        final String linkTarget = (isLink ? pathToString(Files.readSymbolicLink(path), precomposeUnicode) : null);
        final FileType type = isLink ? FileType.SYMLINK : FileType.FILE;
        return new FileEntry(repoPath, path, type,
                attributes.size(), attributes.lastModifiedTime().toMillis(), creationTime, linkTarget, isExecutable);
    }

    /**
     * Falls back to the Settings home directory when JGit cannot determine one.
     */
    private static File getHomeDir(final org.eclipse.jgit.util.FS fileSystem) {
        File homeDir = fileSystem.userHome();
        return (homeDir != null) ? homeDir : new File(Settings.USER_HOME);
    }

    /**
     * Delegates to the matcher. The isDir flag matters because directory-only patterns must match
     * only directories.
     */
    private static boolean isIgnored(RepoPath path, boolean isDir, IgnoreMatcher ignoreRules) throws IOException {
        if (log.isDebugEnabled()) {
            log.debug("Checking ignore for " + path + " (directory=" + isDir + ")");
        }
        if (ignoreRules.isIgnored(path, isDir)) {
            return true;
        }
        return false;

    }

    /**
     * The path is always tested as a directory, even when a file or submodule path is passed in.
     */
    private static boolean isInSparseCheckout(@NotNull final RepoPath path, @Nullable final IgnoreMatcher ignoreRules) throws IOException {
        // without sparse-checkout rules every path is included, otherwise the path has to match the rules
        return (ignoreRules == null) || isIgnored(path, true, ignoreRules);
    }

    /**
     * Returns the index entry's own path when it differs from the given one, and the given path
     * otherwise. Example: path x with an entry stored as X yields X.
     */
    private static RepoPath resolvePath(@NotNull final RepoPath path, @Nullable final IndexEntry info) {
        final RepoPath actualPath = ((info == null) || (info.getPath() == null)) ? path : info.getPath();
        if (actualPath.equals(path)) {
            return path;
        }

        return actualPath;
    }

    /**
     * Builds the submodule's reported status from its IndexStatus pair and index entry; returns
     * null when the path has no status or lies outside the sparse checkout.
     */
    @Nullable
    private static SubmoduleStatus createSubmoduleStatus(final RepoPath path,
                                            final IndexState indexState, final IndexStatus indexStatus, @Nullable final IgnoreMatcher sparseCheckoutIgnore) throws IOException {

        // Without a status pair there is nothing to report, so null is returned.
        final Pair status = indexStatus.getStatus(path);
        if (status == null)
            return null;

        final IndexEntry infoEntry = indexState.lookup(path).getEntry(false);
        final EntryHeader header = infoEntry != null ? IndexState.getHeader(infoEntry) : null;
        final boolean assumeUnchanged = (infoEntry != null) && infoEntry.isAssumeUnchanged();
        boolean uninitialized = (infoEntry != null) && infoEntry.isUninitialized();

        final IndexEntryState entryState = (IndexEntryState) status.getFirst();
        ChangeKind state = (ChangeKind) status.getSecond();

        // An uninitialized submodule outranks the assume-unchanged flag: it becomes UNINITIALIZED
        // whatever the pair says, or null outside the sparse checkout.
        if (uninitialized) {
            if (!isInSparseCheckout(path, sparseCheckoutIgnore)) {
                // ignore according to sparse-checkout directives
                return null;
            }
            state = ChangeKind.UNINITIALIZED;
        } else if (assumeUnchanged) {
            if ((state == ChangeKind.MODIFIED) || (state == ChangeKind.STAGED)) {
                state = ChangeKind.ASSUME_UNCHANGED_MODIFIED;
            } else {
                state = ChangeKind.ASSUME_UNCHANGED;
            }
        }

        final ObjectId indexed = (infoEntry != null) ? infoEntry.getIndexedId() : null;
        final ObjectId staged = (infoEntry != null) ? infoEntry.getStagedId() : null;

        // IndexInfo is attached only when an entry state and at least one object id exist; its
        // mode is always GITLINK.
        final IndexInfo index = ((entryState == null) || ((indexed == null) && (staged == null))) ? null
                : new IndexInfo(entryState, indexed, staged, FileMode.GITLINK, header, assumeUnchanged, uninitialized);

        return new SubmoduleStatus(resolvePath(path, infoEntry), path, index, state);
    }

    /**
     * Applies checks from cheapest to costliest: a .git entry exists, a git dir can be found, the
     * directory qualifies as a repository, and finally it opens and resolves HEAD. Any failure
     * gives false.
     */
    private static boolean isRepository(File path, org.eclipse.jgit.util.FS fileSystem) {
        if(!new File(path, RepositoryContext.DOT_GIT.getName()).exists()) {
            return false;
        }
        final File gitDir = RepositoryContext.findGitDir(path);
        if(gitDir == null) {
            return false;
        }
        if(!RepositoryContext.isRepositoryDir(path, fileSystem)) {
            return false;
        }
        // Try-with-resources closes the opened repository. JGit's resolve returns null rather than
        // throwing for an unknown name, so an unborn HEAD still counts as a repository.
        try (Repository repository = RepositoryContext.openRepository(path, fileSystem)) {
            repository.resolve("HEAD");
        } catch (IOException | StreamException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns a tracked, untracked, modified, skipped or ignored decision for a directory, or null
     * for a nested repository or an unchanged directory in index-only mode.
     */
    @Nullable
    private static DirectoryDecision classify(final RepoPath path,
                               final boolean checkWorkTree,
                               final WorkTree workTree,
                               final IndexState stageState,
                               final IgnoreMatcher ignoreRules,
                               final IndexStatus indexStatus,
                               final org.eclipse.jgit.util.FS fileSystem) throws IOException {

        // The order of the checks below matters: an uninitialized entry wins, then index-only
        // classification when checkWorkTree is false, then the root or changes, then ignore
        // rules, then nested repositories.
        IndexEntry stageEntry = stageState.lookup(path).getEntry(true);
        // only entries without any object id are considered further
        if ((stageEntry != null) && ((stageEntry.getIndexedId() != null) || (stageEntry.getStagedId() != null))) {
            // After this step stageEntry is non-null only for an entry that has neither an indexed
            // nor a staged id.
            stageEntry = null;
        }

        final DirectoryState decision;
        // Such an id-less entry that is uninitialized is SKIPPED; processEntry then checks it
        // against the sparse checkout.
        if ((stageEntry != null) && stageEntry.isUninitialized()) {
            decision = DirectoryState.SKIPPED;
        } else if (!checkWorkTree) {
            if (hasChanges(path, stageState, null)) {
                decision = DirectoryState.MODIFIED;
            } else if (indexStatus.getChanges(path).isEmpty()) {
                return null;
            } else {
                decision = DirectoryState.TRACKED;
            }
        } else if (path.isRoot() || hasChanges(path, stageState, indexStatus)) {
            decision = DirectoryState.TRACKED;
        } else if (isIgnored(path, true, ignoreRules)) {
            decision = DirectoryState.IGNORED;
        } else if (isNestedRepository(path, workTree, fileSystem)) {
            return null;
        } else {
            // Given the earlier step, a non-null stageEntry here has both ids null, so the
            // condition holds: TRACKED when such an entry exists, UNTRACKED when there is none.
            decision = ((stageEntry != null) && ((stageEntry.getIndexedId() != null) || (stageEntry.getStagedId() == null))) ? DirectoryState.TRACKED : DirectoryState.UNTRACKED;
        }

        return new DirectoryDecision(resolvePath(path, stageEntry), path, decision);
    }

    /**
     * Reports whether the index has changes at the path, using the entry's changed flag and, when
     * an IndexStatus is given, its recorded changes.
     */
    private static boolean hasChanges(@NotNull final RepoPath path, @NotNull final IndexState stageState,
                                      @Nullable final IndexStatus indexStatus) {
        final IndexEntry stageEntry = stageState.lookup(path).getEntry(true);
        // For a path with no index entry, changes count only when the status tracks missing
        // entries. Example: a deleted directory that still has index changes returns true.
        if (stageEntry == null) {
            return (indexStatus != null) && indexStatus.tracksMissingEntries() && (indexStatus.getChanges(path).size() > 0);
        }

        // A null IndexStatus leaves only the entry's changed flag; classify's index-only branch
        // relies on this.
        return stageEntry.isChanged() || ((indexStatus != null) && (indexStatus.getChanges(path).size() > 0));
    }

    /**
     * Returns the status records for one path: an empty list, a single record, or the file
     * followed by the companion entries derived from its chunk.
     */
    @NotNull
    private static List createEntries(@NotNull final RepoPath resolvedPath,
                                      @NotNull final FileInfo fileEntry,
                                      @Nullable final IndexEntry infoEntry,
                                      @Nullable final List entryChunk, @NotNull final IndexState indexState, @NotNull final IgnoreMatcher ignoreRules,
                                      @Nullable final IgnoreMatcher sparseCheckoutIgnore, @NotNull final AttributeMatcher attributeRules,
                                      @NotNull final FilterSettings excludeRules, @NotNull final LfsLocks lfsLocks,
                                      final boolean evaluateLfsLockable, @NotNull final WorkTree workTree,
                                      @NotNull final org.eclipse.jgit.util.FS fileSystem, @NotNull final CancelCheck context) throws IOException, StreamException {

        // without an object id in the index the entry is treated as not tracked
        if ((infoEntry == null) || (getObjectId(infoEntry) == null)) {
            final FileStatus contentEntry = createIgnoredDirEntry(resolvedPath, fileEntry, ignoreRules, resolvedPath, false);
            return contentEntry != null ? Collections.singletonList(contentEntry) : Collections.emptyList();
        }

        // The staged mode takes precedence over the indexed mode when both exist.
        final FileMode headFileMode = infoEntry.getStagedMode() != null ? infoEntry.getStagedMode() : infoEntry.getIndexedMode();

        // An entry with an id but no mode is reported like an untracked file, marked as having a
        // head entry when a chunk is present.
        if (headFileMode == null) {
            final FileStatus contentEntry = createIgnoredDirEntry(resolvedPath, fileEntry, ignoreRules, resolvedPath, entryChunk != null);
            return contentEntry != null ? Collections.singletonList(contentEntry) : Collections.emptyList();
        }

        final ObjectId indexed = infoEntry.getIndexedId();
        final ObjectId staged = infoEntry.getStagedId();

        if ((indexed == null) && (staged == null)) {
            throw new DuplicateElementException(infoEntry.getPath().toString());
        }

        // prefer the entry of the chunk with the same path
        IndexEntry entry = infoEntry;
        // When a chunk is given, its entry with exactly this path replaces infoEntry; without a
        // match infoEntry stays.
        if (entryChunk != null) {
            for (final IndexEntry toBeMatched : (List<IndexEntry>) entryChunk) {
                if (resolvedPath.equals(toBeMatched.getPath())) {
                    entry = toBeMatched;
                    break;
                }
            }
        }

        // An entry whose state cannot be determined cannot be reported, so it throws.
        final IndexEntryState state = IndexState.getState(entry);
        if (state == null) {
            throw new DuplicateElementException(entry.getPath().toString());
        }

        final RepoPath relativePath = resolvePath(resolvedPath, entry);
        final EntryHeader header = IndexState.getHeader(entry);
        final boolean assumeUnchanged = entry.isAssumeUnchanged();
        final boolean uninitialized = entry.isUninitialized();

        final IndexInfo indexStatus = new IndexInfo(state, indexed, staged, headFileMode, header, assumeUnchanged, uninitialized);

        // The lock looked up at this path applies both to the file and to any companion entries
        // built below.
        final LfsLock lock = lfsLocks.getLock(relativePath);
        final boolean lockable = evaluateLfsLockable && attributeRules.isLockable(relativePath);
        // Paths that are neither locked nor lockable share the NONE status, so no lock object is
        // built.
        final LockStatus lockStatus = (!lockable && lock == null) ? LockStatus.NONE : new LockStatus(lock, lockable);

        final boolean isDir = fileEntry.getType() == FileType.DIR;

        // Only existing non-directories are compared with the index; directories and missing files
        // take the branch further down.
        if (fileEntry.exists() && !isDir) {
            final ComparisonResult file;
            final FileStateKind nodeState;
            // Precedence: inaccessible, then ADDED as NEW, then assume-unchanged, then a null
            // comparison result, then content versus other modification. Uninitialized entries are
            // not compared at all.
            if (!uninitialized) {
                file = indexState.compare(entry, new FilteredFile(fileEntry, CleanFilter.forPath(resolvedPath, Assertions.assertNotNull(fileEntry.getPath()), attributeRules, excludeRules)), context);
                if ((file != null) && file.isInaccessible()) {
                    nodeState = FileStateKind.INACCESSIBLE;
                } else if (state == IndexEntryState.ADDED) {
                    nodeState = FileStateKind.NEW;
                } else if (assumeUnchanged) {
                    if (file == null) {
                        nodeState = FileStateKind.ASSUME_UNCHANGED_MISSING;
                    } else {
                        nodeState = FileStateKind.ASSUME_UNCHANGED;
                    }
                } else if (file == null) {
                    if (state == IndexEntryState.MODIFIED) {
                        nodeState = FileStateKind.MODIFIED;
                    } else if (state == IndexEntryState.CONFLICT) {
                        nodeState = FileStateKind.CONFLICT_MISSING;
                    } else {
                        nodeState = FileStateKind.MISSING;
                    }
                } else {
                    // A non-null comparison result yields CONTENT_MODIFIED when it reports
                    // modified content, and MODIFIED otherwise.
                    nodeState = file.isContentModified() ? FileStateKind.CONTENT_MODIFIED : FileStateKind.MODIFIED;
                }
            } else {
                // Uninitialized entries keep a null comparison result, so all four flags below
                // come out false.
                nodeState = FileStateKind.UNINITIALIZED;
                file = null;
            }

            final boolean hasConflict = (file != null) && file.hasConflict();
            final boolean collidesWithFolder = (file != null) && file.collidesWithFolder();
            final boolean hasDirtyPath = (file != null) && file.hasDirtyPath();
            final boolean isTypeConflict = (file != null) && file.isTypeConflict();
            final FileState fileStatus = new FileState(nodeState, hasConflict, collidesWithFolder, hasDirtyPath, isTypeConflict);

            final List contentEntries = new ArrayList();
            boolean hasMissingEntries = false;
            // Other chunk entries in the same parent directory are paired with this file; entries
            // in a different parent only set hasMissingEntries.
            if (entryChunk != null) {
                for (final IndexEntry missingEntry : (List<IndexEntry>) entryChunk) {
                    final IndexEntryState missingState = IndexState.getState(missingEntry);
                    final RepoPath missingPath = missingEntry.getPath();
                    if (resolvedPath.equals(missingPath)) {
                        continue; // already processed
                    }

                    // Example: for a/x, a chunk entry b/y has a different parent, so it marks the
                    // file as having missing entries.
                    if (!resolvedPath.getParent().equals(missingPath.getParent())) {
                        hasMissingEntries = true;
                        continue;
                    }

                    // A REMOVED file paired with an ADDED sibling yields a CLEAN companion record.
                    // It carries this file's indexed id and the sibling's id, with zero size and
                    // time.
                    if ((state == IndexEntryState.REMOVED) && (missingState == IndexEntryState.ADDED)) {
                        final ObjectId missingHash = getObjectId(missingEntry);
                        final FileMode missingMode = missingEntry.getStagedMode() != null ? missingEntry.getStagedMode() : missingEntry.getIndexedMode();
                        final FileState missingFileStatus = new FileState(FileStateKind.CLEAN, false, false, false, false);
                        final IndexInfo missingIndexStatus = new IndexInfo(Assertions.assertNotNull(missingState), indexed, missingHash, missingMode, IndexState.getHeader(missingEntry), false, uninitialized);
                        contentEntries.add(new FileStatus(missingPath, missingPath, false, false, missingIndexStatus, missingFileStatus, lockStatus,
                                lockable, 0L, 0L));
                    } else {
                        hasMissingEntries = true;
                    }
                }
            }

            // the file itself comes first
            contentEntries.add(0, new FileStatus(relativePath, resolvedPath, fileEntry.exists(),
                    hasMissingEntries, indexStatus, fileStatus,
                    lockStatus, lockable, fileEntry.getSize(),
                    fileEntry.getLastModified()));
            return contentEntries;
        }

        // For missing files and directories the precedence is uninitialized, then
        // assume-unchanged, then ADDED as NEW_DIRECTORY, then a nested repository as MODIFIED, and
        // CLEAN otherwise.
        final FileStateKind nodeState;
        if (uninitialized) {
            if (!isInSparseCheckout(resolvedPath, sparseCheckoutIgnore)) {
                // ignore according to sparse-checkout directives
                return Collections.emptyList();
            }
            nodeState = FileStateKind.UNINITIALIZED;
        } else if (assumeUnchanged) {
            nodeState = FileStateKind.ASSUME_UNCHANGED;
        } else if (state == IndexEntryState.ADDED) {
            nodeState = FileStateKind.NEW_DIRECTORY;
        } else if (isDir && isNestedRepository(resolvedPath, workTree, fileSystem)) {
            nodeState = FileStateKind.MODIFIED;
        } else {
            nodeState = FileStateKind.CLEAN;
        }

        // The last FileState argument is the type-conflict flag, so a directory at a path the
        // index holds as a file is marked with it. Size and time are reported as zero.
        final FileState fileStatus = new FileState(nodeState, false, false, false, isDir);
        return Collections.singletonList(new FileStatus(relativePath, resolvedPath,
                false, false, indexStatus, fileStatus, lockStatus, lockable,
                0L, 0L));
    }

    /**
     * The staged id takes precedence over the indexed id; null only when the entry has neither.
     */
    private static ObjectId getObjectId(@NotNull final IndexEntry infoEntry) {
        return (infoEntry.getStagedId() != null) ? infoEntry.getStagedId() : infoEntry.getIndexedId();
    }

    /**
     * Builds the status for a path without usable index data: null when nothing exists on disk,
     * otherwise IGNORED or NEW with no IndexInfo and no lock.
     */
    @Nullable
    private static FileStatus createIgnoredDirEntry(@NotNull final RepoPath path,
                                            @NotNull final FileInfo fileEntry, @NotNull final IgnoreMatcher ignoreRules, @NotNull final RepoPath fsPath, final boolean hasHead) throws IOException {
        if(!fileEntry.exists()) {
            return null;
        }

        final FileStateKind state;
        // The ignore test runs with isDir false, so only patterns that can match files apply.
        if (isIgnored(path, false, ignoreRules)) {
            state = FileStateKind.IGNORED;
        } else {
            state = FileStateKind.NEW;
        }

        final FileState status = new FileState(state, false, false, false, false);
        return new FileStatus(fsPath, path, true, hasHead, null, status, LockStatus.NONE, false, fileEntry.getSize(), fileEntry.getLastModified());
    }

    /**
     * Only an explicit TRUE, which create() can set only on macOS, precomposes the string, as git
     * does with core.precomposeUnicode. The null used on other platforms leaves it unchanged.
     */
    static String pathToString(final Path path, final Boolean precomposeUnicode) {
        String string = path.toString();
        if (Boolean.TRUE.equals(precomposeUnicode)) {
            string = UnicodeUtil.precompose(string);
        }
        return string;
    }

    /**
     * Verbose mode raises every message to info level; otherwise the trace flag chooses trace or
     * debug.
     */
    private static void log(final String message, final boolean trace) {
        if (verbose)
            log.info(message);
        else if (trace)
            log.trace(message);
        else
            log.debug(message);
    }

    /**
     * Mirrors log(), so callers can skip building message strings that would be discarded.
     */
    private static boolean isLogEnabled(final boolean trace) {
        if (verbose) {
            return true;
        } else if (trace) {
            return log.isTraceEnabled();
        } else {
            return log.isDebugEnabled();
        }
    }

    /**
     * Matches when either the reported or the resolved path ends with the lowercased property
     * value, and then logs the status at info level with the work-tree root.
     */
    private static void traceStatus(final SubmoduleStatus status, final WorkTree workTree) {
        if(tracePath != null) {
            final String absolutePath = PathStrings.normalize(status.getPath().getPath());
            final String indexPath = PathStrings.normalize(status.getResolvedPath().getPath());
            if(absolutePath.endsWith(tracePath.toLowerCase()) || indexPath.endsWith(tracePath.toLowerCase())) {
                log.info("trace: " + status.toString() + " (" + workTree.getRoot() + ")");
            }
        }
    }
    /**
     * Applied to the path filter and ignore matching; read from core.ignorecase.
     */
    final boolean ignoreCase;
    final org.eclipse.jgit.util.FS fileSystem;
    final Boolean precomposeUnicode;
    private final IndexState indexState;
    final WorkTree workTree;
    private final File gitDir;
    private final LfsStates lfsStates;
    private final boolean sparseCheckout;
    private final boolean attributesSupported;
    private final File excludeFile;
    private final LfsStateCache lfsState;
    private final ScanSession scanSession;
    private final boolean descendUntracked;

    /**
     * Set by scan(); null until then.
     */
    private FilterSettings excludeRules;
    /**
     * Set by scanPaths(); package-visible, and read by isIncluded.
     */
    IgnoreMatcher ignoreRules;
    /**
     * Set by scan() and replaced on each call; classify and createSubmoduleStatus read it.
     */
    IndexStatus indexStatus;
    /**
     * Set by scanPaths() and read by createFilter.
     */
    AttributeMatcher attributeRules;
    /**
     * Filled only while assertions are enabled, and cleared at the start of each scanPaths().
     */
    private final Set<RepoPath> reportedPaths = new HashSet<>();
    /**
     * The filter of the last scan(); scanPaths() requires each filter it receives to lie within
     * it.
     */
    private PathFilter pathFilter;
    /**
     * Reloaded on each scan(); createEntries looks up per-path locks in it.
     */
    private LfsLocks lfsLocks;
    /**
     * Fixed at construction, already combined with whether the repository has LFS enabled.
     */
    private final boolean evaluateLfsLockable;
}
