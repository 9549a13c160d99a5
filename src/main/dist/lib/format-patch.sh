#!/bin/sh
# Writes a commit as a patch file into the repository's root directory and prints the file's name.
# Usage: format-patch.sh <repository directory> <branch> <commit>
set -e
cd "$1"
echo "Patch of commit $3 on branch $2:"
git format-patch -1 "$3"
