#!/bin/bash
# Stand-in for a memory card in each of the test set's slots (PCMCIA and CF), which these machines
# lack. Each card is an image file formatted FAT with mkdosfs and attached to a loop device; the
# block device node that /var/run/stab names for the slot (/dev/hdpcmcia1, /dev/hdcf1) is made on
# the loop device's numbers, so the GUI's own mount, umount, df and mkdosfs of the card work and
# mount lists the card under that name. Where the kernel has no vfat, fatfs.py beside this script
# stands in for it as /sbin/mount.vfat. /var/run/stab is written as the card services write it
# (FileSystemHelper.determineDevice takes the "hd..." name on the line of socket 0 = PCMCIA,
# 1 = CF), and the mount directories that britevan.properties names (system.mount.directory.*)
# are created.
# Usage: insert-card.sh          insert the cards (a card already in is taken out first)
#        insert-card.sh remove   unmount and take them out: nodes, loop devices, images and stab
# It needs root, dosfstools and mtools, and without vfat also fuse and python3-fusepy.
set -e
STAB=/var/run/stab
HELPER=/sbin/mount.vfat
HERE=$(cd "$(dirname "$0")" && pwd)
if [ -e "$STAB" ] && ! grep -q hdpcmcia "$STAB"; then
    echo "insert-card.sh: $STAB is not the stand-in's; leaving it alone" >&2
    exit 1
fi
if [ "$1" = remove ] || [ -e "$STAB" ]; then
    for name in hdpcmcia hdcf; do
        node=/dev/${name}1
        image=/var/tmp/card-$name.img
        loops=$(losetup -n -O NAME -j "$image" 2>/dev/null || true)
        for loop in $loops; do
            if [ -b "$node" ] && [ "$(stat -c %t:%T "$node")" = "$(stat -c %t:%T "$loop")" ]; then
                ! mount | grep -q "^$node " || umount "$node"
                rm -f "$node"
            fi
            losetup -d "$loop"
        done
        [ ! -e "$node" ] || echo "insert-card.sh: $node is not the stand-in's; leaving it alone" >&2
        rm -f "$image"
    done
    [ "$(readlink "$HELPER")" != "$HERE/fatfs.py" ] || rm -f "$HELPER"
    rm -f "$STAB"
    [ "$1" != remove ] || exit 0
fi
for node in /dev/hdpcmcia1 /dev/hdcf1; do
    if [ -e "$node" ]; then
        echo "insert-card.sh: $node exists; refusing to name it" >&2
        exit 1
    fi
done
if ! grep -qw vfat /proc/filesystems; then
    if [ -e "$HELPER" ]; then
        echo "insert-card.sh: $HELPER exists; refusing to replace it" >&2
        exit 1
    fi
    ln -s "$HERE/fatfs.py" "$HELPER"
fi
PROPS="$HERE/../../001_britevan/src/main/resources/britevan.properties"
for key in pcmcia cf; do
    mkdir -p "$(sed -n "s/^system\.mount\.directory\.$key=//p" "$PROPS")"
done
for name in hdpcmcia hdcf; do
    image=/var/tmp/card-$name.img
    rm -f "$image"
    truncate -s 4M "$image"
    mkdosfs "$image" >/dev/null
    loop=$(losetup -f --show "$image")
    mknod "/dev/${name}1" b "$((0x$(stat -c %t "$loop")))" "$((0x$(stat -c %T "$loop")))"
done
printf '%s\n' 'Socket 0: ATA/IDE Fixed Disk' '0	ide	ide-cs	0	hdpcmcia	3	0' \
    'Socket 1: ATA/IDE Fixed Disk' '1	ide	ide-cs	0	hdcf	22	0' > "$STAB"
