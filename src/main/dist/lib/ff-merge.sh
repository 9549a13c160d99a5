#!/bin/sh
# Fast-forwards a branch to its upstream (tracking) branch; runs in the repository's root directory.
# Usage: ff-merge.sh <branch>
set -e
upstream=$(git rev-parse --abbrev-ref "$1@{upstream}")
if [ "$(git symbolic-ref --short -q HEAD)" = "$1" ]; then
	git merge --ff-only "$upstream"
else
	# updates the branch without checking it out; refuses anything but a fast-forward
	git fetch . "$upstream:$1"
fi
