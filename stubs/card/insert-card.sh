#!/bin/bash
# Stand-in for a memory card in the test set's PCMCIA and CF slots, which these machines lack.
# It writes /var/run/stab as the card services write it (FileSystemHelper.determineDevice takes
# the "hd..." name on the line of socket 0 = PCMCIA, 1 = CF) and creates the mount directories
# that britevan.properties names (system.mount.directory.*). The device nodes this names,
# /dev/hdpcmcia1 and /dev/hdcf1, do not exist, so the GUI's mount, umount and mkdosfs of the card
# fail harmlessly and its files go to the plain directories.
# Usage: insert-card.sh          insert the card
#        insert-card.sh remove   remove it again (deletes the stand-in's /var/run/stab)
set -e
STAB=/var/run/stab
if [ -e "$STAB" ] && ! grep -q hdpcmcia "$STAB"; then
    echo "insert-card.sh: $STAB is not the stand-in's; leaving it alone" >&2
    exit 1
fi
if [ "$1" = remove ]; then
    rm -f "$STAB"
    exit 0
fi
for node in /dev/hdpcmcia1 /dev/hdcf1; do
    if [ -e "$node" ]; then
        echo "insert-card.sh: $node exists; refusing to name it" >&2
        exit 1
    fi
done
PROPS="$(dirname "$0")/../../001_britevan/src/main/resources/britevan.properties"
for key in pcmcia cf; do
    mkdir -p "$(sed -n "s/^system\.mount\.directory\.$key=//p" "$PROPS")"
done
printf '%s\n' 'Socket 0: ATA/IDE Fixed Disk' '0	ide	ide-cs	0	hdpcmcia	3	0' \
    'Socket 1: ATA/IDE Fixed Disk' '1	ide	ide-cs	0	hdcf	22	0' > "$STAB"
